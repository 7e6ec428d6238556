/*
 * Bridges ad events from the AdManager to a Unity game object, and answers back presses on the
 * main thread. When onAdsManagerReady receives the manager, it installs two event listeners and a
 * back press handler, then passes the manager to UnityAdsMethods. Each listener sends a message to
 * the DalrodexManager object. The message carries either the kind, or the state and kind joined by
 * a colon. The back press handler posts work to the main looper and blocks its caller for up to
 * two seconds on an Exchanger until that work is done.
 */
package com.dalrodex.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrodex.utils.L;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A life cycle manager for Unity. */
public class UnityAdsLifeCycle extends AdsLifeCycle {
    private static final String UNITY_GAME_OBJECT_NAME = "DalrodexManager";
    private static final String UNITY_ON_INTERSTITIAL_DISPLAY_ENDED_METHOD_NAME = "onInterstitialDisplayEnded";
    private static final String UNITY_ON_VIDEO_DISPLAY_ENDED_METHOD_NAME = "onVideoDisplayEnded";
    private static final String UNITY_ON_INTERSTITIAL_SHOWN_METHOD_NAME = "onInterstitialShown";
    private static final String UNITY_PAYLOAD_SEPARATOR = ":";

    private final InterstitialAdEventListener mInterstitialAdEventListener = new InterstitialAdEventListener() {
        @Override
        public void onShown(Kind kind) {
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_ON_INTERSTITIAL_SHOWN_METHOD_NAME,
                    kind.toString());
        }

        @Override
        public void onEnded(State state, Kind kind) {
            // The payload is the state's toString, a colon, then the kind's toString, so the Unity
            // side can split on the separator.
            String payload = new StringBuilder()
                    .append(state)
                    .append(UNITY_PAYLOAD_SEPARATOR)
                    .append(kind)
                    .toString();

            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_ON_INTERSTITIAL_DISPLAY_ENDED_METHOD_NAME,
                    payload);
        }
    };

    private final VideoAdEventListener mVideoAdEventListener = new VideoAdEventListener() {
        @Override
        public void onEnded(State state, Kind kind) {
            String payload = new StringBuilder()
                    .append(state)
                    .append(UNITY_PAYLOAD_SEPARATOR)
                    .append(kind)
                    .toString();

            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_ON_VIDEO_DISPLAY_ENDED_METHOD_NAME,
                    payload);
        }
    };

    public UnityAdsLifeCycle(Activity activity) {
        super(activity);
    }

    public AdManager.BackPressedHandler mBackPressedHandler = new AdManager.BackPressedHandler() {
        // Bound to the main looper, so chartboostOnBackPressed runs on the UI thread whichever
        // thread calls onBackPressed.
        private Handler mHandler = new Handler(Looper.getMainLooper());

        // Called on the main thread itself, the posted Runnable can only run after this method
        // returns. The wait then ends by timeout and false is returned.
        @Override
        public boolean onBackPressed() {
            // A one-element array lets the anonymous Runnable write the result, because captured
            // locals must be effectively final.
            final boolean[] result = new boolean[1];
            // Both sides exchange only to meet at a common point, so the result write happens
            // before the caller reads it.
            final Exchanger<Integer> barricade = new Exchanger<Integer>();

            // Run the back press handling on the main thread and hand the result back to this
            // thread through an Exchanger.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    result[0] = chartboostOnBackPressed();

                    try {
                        // If the caller has already timed out, this call waits its own two seconds
                        // on the main thread, then logs the timeout.
                        barricade.exchange(42, 2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        if (L.isEnabled())
                            L.e(e, "barricade error");
                    } catch (TimeoutException e) {
                        if (L.isEnabled())
                            L.e(e, "barricade timed out");
                    }
                }
            });

            // Wait up to two seconds for the Runnable's result, since a result must be returned
            // before this method exits.
            // The exchanged value itself is not used.
            try {
                barricade.exchange(41, 2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (L.isEnabled())
                    L.e(e, "barricade error");
            } catch (TimeoutException e) {
                if (L.isEnabled())
                    L.e(e, "barricade timed out");
            }

            // Still the default false if the wait was interrupted or timed out before the Runnable
            // stored its answer.
            return result[0];
        }
    };

    @Override
    protected void onAdsManagerReady(AdManager adsManager) {
        // The manager is handed to UnityAdsMethods only after its listeners and back press handler
        // are set.
        adsManager.setInterstitialAdEventListener(mInterstitialAdEventListener);
        adsManager.setVideoAdEventListener(mVideoAdEventListener);
        adsManager.setBackPressedHandler(mBackPressedHandler);
        UnityAdsMethods.setAdManager(adsManager);
    }
}
