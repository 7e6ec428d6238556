// Stand-in for the Vungle SDK's static entry point: after init a video is always available and every show is watched to the end.
package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VunglePub {

    public interface EventListener {
        void onVungleView(double viewed, double total);

        void onVungleAdStart();

        void onVungleAdEnd();
    }

    private static final double VIDEO_LENGTH = 15.0;

    private static boolean sAvailable;
    private static EventListener sEventListener;
    private static boolean sBackButtonEnabled;
    private static boolean sIncentivizedBackButtonEnabled;

    private VunglePub() {
    }

    public static void init(Context context, String appId) {
        sAvailable = true;
        sEventListener = null;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void setBackButtonEnabled(boolean enabled) {
        sBackButtonEnabled = enabled;
    }

    public static void setIncentivizedBackButtonEnabled(boolean enabled) {
        sIncentivizedBackButtonEnabled = enabled;
    }

    public static boolean isVideoAvailable(boolean debug) {
        return sAvailable;
    }

    public static boolean displayAdvert() {
        return play();
    }

    public static boolean displayIncentivizedAdvert(boolean showCloseButton) {
        return play();
    }

    public static void setEventListener(EventListener listener) {
        sEventListener = listener;
    }

    /** Test hook: the registered listener, so a test can call it as the SDK would. */
    public static EventListener getEventListener() {
        return sEventListener;
    }

    /** Plays the available video to the end; Vungle fetches the next one by itself, so one stays available. */
    private static boolean play() {
        if (!sAvailable) {
            return false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = sEventListener;
                if (listener != null) {
                    listener.onVungleAdStart();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = sEventListener;
                if (listener != null) {
                    listener.onVungleView(VIDEO_LENGTH, VIDEO_LENGTH);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = sEventListener;
                if (listener != null) {
                    listener.onVungleAdEnd();
                }
            }
        });
        return true;
    }
}
