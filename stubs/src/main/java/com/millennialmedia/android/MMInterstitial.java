// Stand-in for the MillennialMedia SDK's interstitial: a fetch always fills; a display uses the ad up, then opens and closes its overlay.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

    private String mApid;
    private RequestListener mListener;
    private boolean mFetched;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void fetch() {
        mFetched = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RequestListener listener = mListener;
                if (listener != null) {
                    listener.requestCompleted(MMInterstitial.this);
                }
            }
        });
    }

    /** Throws when nothing has been fetched. */
    public void display(boolean showOverlay) throws MMException {
        if (!mFetched) {
            throw new MMException(0);
        }
        mFetched = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                RequestListener listener = mListener;
                if (listener != null) {
                    listener.MMAdOverlayLaunched(MMInterstitial.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                RequestListener listener = mListener;
                if (listener != null) {
                    listener.MMAdOverlayClosed(MMInterstitial.this);
                }
            }
        });
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    /** Test hook: the registered listener, so a test can call it as the SDK would. */
    public RequestListener getListener() {
        return mListener;
    }
}
