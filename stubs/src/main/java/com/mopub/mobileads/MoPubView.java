// Stand-in for the MoPub SDK's banner view: every load succeeds and reports onBannerLoaded on the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Every load here reports onBannerLoaded on the main looper without a request, unlike MoPub, whose
 * load can fail. The ad size is fixed at 320 by 50.
 */
public class MoPubView extends View {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void onBannerClicked(MoPubView banner);
    }

    private String mAdUnitId;
    private boolean mAutorefreshEnabled = true;
    private BannerAdListener mBannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener listener = mBannerAdListener;
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public int getAdWidth() {
        return 320;
    }

    public int getAdHeight() {
        return 50;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return mAutorefreshEnabled;
    }

    public void destroy() {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    /** Test hook: the registered listener, so a test can call it as the SDK would. */
    public BannerAdListener getBannerAdListener() {
        return mBannerAdListener;
    }
}
