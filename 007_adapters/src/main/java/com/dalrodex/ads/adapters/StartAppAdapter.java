/*
 * Adapts the StartApp SDK's StartAppAd to the interstitial provider contract, handling non-overlay
 * ads only. The constructor initialises the SDK and builds one StartAppAd, which is reused for
 * every load and show. cacheInterstitial loads an ad on the UI thread and reports the result to
 * mListener. hasCachedInterstitial asks that ad whether it is ready, and showInterstitial displays
 * it and forwards its display events. Activity resume, pause and back-press are passed on to the
 * ad; the other lifecycle callbacks do nothing.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.ads.AdLogic;
import com.dalrodex.ads.AdsPreferencesStorage;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;

public class StartAppAdapter extends AbstractInterstitialProvider implements ActivityLifeCycle {
    private static final String TAG = "StartApp";

    private Activity mActivity;
    private StartAppAd mInterstitial;
    /**
     * This kind is passed to every listener callback. Nothing in this class changes it, so the
     * callbacks always report NonOverlay.
     */
    private IntersititialAdKind mLastRequestedInterstitialType = IntersititialAdKind.NonOverlay;

    public StartAppAdapter(Activity activity, String developerId, String appId) {
        mActivity = activity;
        // Return ads stay on unless the stored preferences say ads are disabled.
        boolean displayReturnAds = !AdsPreferencesStorage.getInstance().isAdsDisabled();
        // The SDK is initialised before the StartAppAd is created from the same activity.
        StartAppSDK.init(activity, developerId, appId, displayReturnAds);
        mInterstitial = new StartAppAd(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    /**
     * Resume, pause and back-press are forwarded to the shared StartAppAd so it can track the host
     * activity's state.
     */
    @Override
    public void onResume() {
        mInterstitial.onResume();
    }

    @Override
    public void onPause() {
        mInterstitial.onPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
        mInterstitial.onBackPressed();
    }

    @Override
    public String getId() {
        return TAG;
    }

    @Override
    public boolean supportsOverlay() {
        //Do not support overlay ads
        return false;
    }

    @Override
    public boolean supportsNonOverlay() {
        return true;
    }

    @Override
    public void cacheInterstitial() {
        // The load is posted to the UI thread, so this method may return before the load starts.
        // The outcome arrives later through the AdEventListener callbacks below.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdEventListener startAppListener = new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        mListener.onInterstitialCachingComplete(StartAppAdapter.this);

                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        // Failures always carry UNKNOWN, so callers cannot tell one load
                        // failure from another.
                        mListener.onInterstitialCachingFailed(StartAppAdapter.this, new CacheFailureReason(CacheFailureReason.UNKNOWN));
                    }
                };

                // Location targeting is used only when AdLogic has a last known location. For
                // example, latitude 48.1 and longitude 11.6 become the AdPreferences; with no
                // location, adPref stays null and the plain load is used.
                AdPreferences adPref = null;
                if (AdLogic.lastLocation != null) {
                    if (L.isEnabled()) {
                        L.d("%s - StartApp with location!", TAG);
                    }
                    adPref = new AdPreferences().setLatitude(
                            AdLogic.lastLocation.getmLatitude()).setLongitude(
                            AdLogic.lastLocation.getmLongitude());
                }

                if (adPref != null) {
                    mInterstitial.loadAd(adPref, startAppListener);
                } else {
                    mInterstitial.loadAd(startAppListener);
                }
            }
        });
    }

    @Override
    public boolean hasCachedInterstitial() {
        // The ready state comes from the SDK's ad object; this class keeps no flag of its own.
        return mInterstitial.isReady();
    }

    @Override
    public void showInterstitial(final String placement) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The display listener relays events that happen after this call. The boolean
                // result tells only whether showAd accepted the request.
                boolean success = mInterstitial.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        //adClosed
                        mListener.onInterstitialHidden(StartAppAdapter.this, mLastRequestedInterstitialType, false);

                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        //adStarted
                        mListener.onInterstitialShown(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        //adClicked
                        mListener.onInterstitialClicked(StartAppAdapter.this, placement, mLastRequestedInterstitialType);

                    }

                    // A not-displayed event is reported to the listener the same way as a normal
                    // close.
                    @Override
                    public void adNotDisplayed(Ad ad) {
                        mListener.onInterstitialHidden(StartAppAdapter.this, mLastRequestedInterstitialType, false);
                    }
                });

                // A false result from showAd is reported as a display failure for this placement.
                if (!success) {
                    mListener.onInterstitialDisplayFailed(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
                }
            }
        });
    }

}
