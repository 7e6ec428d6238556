// Stand-in for the StartApp SDK's interstitial: a load always fills; a show uses the ad up, then displays and hides it.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.model.AdPreferences;

/**
 * Each load here marks the ad ready and reports onReceiveAd without a request. A show only posts
 * adDisplayed and then adHidden and puts nothing on screen, unlike StartApp, which opens the ad.
 */
public class StartAppAd extends Ad {

    private boolean mReady;

    public static void init(Activity activity, String developerId, String appId) {
    }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        loadAd(null, listener);
    }

    public void loadAd(AdPreferences preferences, final AdEventListener listener) {
        mReady = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!mReady) {
            return false;
        }
        mReady = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adDisplayed(StartAppAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
        Log.i("StartApp", "onBackPressed");
    }
}
