// Stand-in for the AdColony SDK's ad: the outcome of one show, plus the show code its video ads share.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyAd {

    private final String mZoneId;
    private AdColonyAdListener mListener;
    private boolean mShown;

    public AdColonyAd() {
        this(null);
    }

    AdColonyAd(String zoneId) {
        mZoneId = zoneId;
    }

    public boolean shown() {
        return mShown;
    }

    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    boolean ready() {
        return AdColony.isConfigured(mZoneId);
    }

    void setListener(AdColonyAdListener listener) {
        mListener = listener;
    }

    /** Plays the video to the end; AdColony fetches the next one by itself and says so afterwards. */
    void play() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdColonyAdListener listener = mListener;
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                mShown = true;
                AdColonyAdListener listener = mListener;
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
                }
                AdColony.announceAvailable(mZoneId);
            }
        });
    }
}
