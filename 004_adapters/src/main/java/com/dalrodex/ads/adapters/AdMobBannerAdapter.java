/*
 * Wraps an AdMob AdView as a banner source. The constructor builds the view hidden, attaches it to
 * the container and at once issues the first load request. SDK load, failure and open callbacks
 * update a ready flag and are forwarded to two listeners: the base-class provider listener when
 * one is set, and the BannerAdListener given to setListener. showBanner records the placement so
 * the click callback can report it, and cacheBanner reloads the same prebuilt request on the main
 * looper. Activity lifecycle calls pass pause, resume and destroy through to the view.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalrodex.ads.BannerAdListener;
import com.dalrodex.ads.BannerProvider;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.adapters.base.AndroidViewBannersProvider;
import com.dalrodex.ads.adapters.base.BannersProvider;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

/**
 * Controls an AdMob banner.
 */
public class AdMobBannerAdapter extends AndroidViewBannersProvider<AdView> implements BannerProvider,
        ActivityLifeCycle {

    /**
     * Only returned by getUnitId; the view is given the same id separately.
     */
    private String mAdUnitId;
    /**
     * Set true by onAdLoaded and false by onAdFailedToLoad, and starts false, so no banner counts
     * as cached until a load succeeds.
     */
    private boolean mReady;

    private AdView mAdView;
    private AdRequest mAdRequest;
    /**
     * This class never counts failures itself; the value only changes through
     * setBannerCacheFailCount.
     */
    private int mFailCount = 0;
    /**
     * Null until the first showBanner; every later click reports the most recent placement.
     */
    private String mLastBannerPlacement;
    /**
     * The SDK callbacks call this without a null check, so setListener(BannerAdListener) must run
     * before the first load finishes.
     */
    private BannerAdListener mBannerListener;

    /**
     * Create a banner adapter. This will also add the banner view to the container,
     * so you do not need to do this yourself.
     *
     * @param activity     Current activity.
     * @param adContainer  The container that this banner should be in.
     * @param adUnitId     AdMob Unit Id.
     * @param testDeviceId Test Device Id.
     */
    public AdMobBannerAdapter(final Activity activity, final ViewGroup adContainer,
            final String adUnitId, final String testDeviceId) {
        super(activity, adContainer, "AdMob");
        this.mAdUnitId = adUnitId;
        this.mAdView = new AdView(activity);
        this.mAdView.setAdSize(AdSize.BANNER);
        this.mAdView.setAdUnitId(adUnitId);
        // The view stays hidden even while its first ad loads, so loading alone never makes it
        // visible.
        this.getAdView().setVisibility(View.GONE);

        // Wrap-content with zero margins and padding lets the view take only the banner's own
        // size.
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = 0;
        this.mAdView.setLayoutParams(params);
        this.mAdView.setPadding(0, 0, 0, 0);

        final ViewGroup viewGroup = this.viewContainerRef.get();
        // If the container reference yields null the view is never attached, but the load below
        // still goes ahead.
        if (viewGroup != null) {
            viewGroup.addView(this.mAdView);
        }

        final AdRequest.Builder builder = new AdRequest.Builder();

        // The given id is added as is, with no blank check, alongside the emulator id.
        builder.addTestDevice(testDeviceId);
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        // Built once and reused by every sendAdRequest, so the test-device settings are fixed at
        // construction.
        this.mAdRequest = builder.build();
        this.mAdView.loadAd(this.mAdRequest);

        // The SDK listener is attached only after the first loadAd call above.
        this.setListener();
    }

    /**
     * Bridges SDK events to both listeners, always calling the provider listener before the
     * BannerAdListener.
     */
    private void setListener() {

        this.mAdView.setAdListener(new AdListener() {

            public void onAdClosed() {

            }

            public void onAdFailedToLoad(final int errorCode) {
                if (L.isEnabled()) {
                    L.e("%s AdMob failed to load banner - Reason: %d", "Ads_Management", errorCode);
                }
                // Clearing the flag here makes hasCachedBanner false even if an earlier ad had
                // loaded.
                AdMobBannerAdapter.this.mReady = false;

                final BannersProvider.Listener listener = AdMobBannerAdapter.this.getListener();
                if (listener != null) {
                    listener.onAdReceiveFailed(AdMobBannerAdapter.this);
                }
                // The raw SDK error code is mapped to a CacheFailureReason before it is passed on.
                final CacheFailureReason reason = AdMobErrorTranslator
                        .translateErrorCode(errorCode);
                AdMobBannerAdapter.this.mBannerListener.onBannerAdCachingFailed(
                        AdMobBannerAdapter.this, reason);
            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
                if (L.isEnabled()) {
                    // getWidth and getHeight give the size in density-independent units, while the
                    // pixel variants depend on the view's context.
                    L.d("AdMob ad received: %dx%d ad real received dimensions:: %dx%d",
                            AdMobBannerAdapter.this.mAdView.getAdSize().getWidth(),
                            AdMobBannerAdapter.this.mAdView.getAdSize().getHeight(),
                            AdMobBannerAdapter.this.mAdView.getAdSize()
                                    .getWidthInPixels(
                                            AdMobBannerAdapter.this.mAdView.getContext()),
                            AdMobBannerAdapter.this.mAdView.getAdSize()
                                    .getHeightInPixels(
                                            AdMobBannerAdapter.this.mAdView.getContext()));
                }

                AdMobBannerAdapter.this.mReady = true;
                final BannersProvider.Listener listener = AdMobBannerAdapter.this.getListener();
                if (listener != null) {
                    // The SDK callback carries no ad type, so Unknown is reported.
                    listener.onAdReceived(AdMobBannerAdapter.this, BannersProvider.AdType.Unknown);
                }

                AdMobBannerAdapter.this.mBannerListener
                        .onBannerAdCachingComplete(AdMobBannerAdapter.this);
            }

            // Opening the ad is treated as a click; closing and leaving the application report
            // nothing.
            public void onAdOpened() {
                this.onClickedAd();
            }

            private void onClickedAd() {
                if (L.isEnabled()) {
                    L.d("%s - AdMob ad clicked", "Ads_Management");
                }
                final BannersProvider.Listener listener = AdMobBannerAdapter.this.getListener();
                if (listener != null) {
                    listener.onAdClicked(AdMobBannerAdapter.this);
                }

                AdMobBannerAdapter.this.mBannerListener.onBannerAdClicked(AdMobBannerAdapter.this,
                        AdMobBannerAdapter.this.mLastBannerPlacement);
            }
        });
    }

    @Override
    protected void destroyAdView(final AdView adView) {
        adView.destroy();
    }

    @Override
    protected AdView getAdView() {
        return this.mAdView;
    }

    protected boolean isReady() {
        return this.mReady;
    }

    /**
     * Reuses the constructor's request. mReady is not cleared here, so hasCachedBanner stays true
     * for the previous ad while the reload is in flight.
     */
    protected void sendAdRequest() {
        this.inMainLooper(new Runnable() {
            @Override
            public void run() {
                AdMobBannerAdapter.this.mAdView.loadAd(AdMobBannerAdapter.this.mAdRequest);
            }
        });
    }

    /**
     * An in-flight load keeps running, and its callback still updates mReady.
     */
    protected void abortAdRequest() {
        // do nothing
    }

    protected String getUnitId() {
        return this.mAdUnitId;
    }

    public void showBanner(final String placement) {
        if (L.isEnabled()) {
            L.d("%s - Showing banner", "Ads_Management");
        }
        // Stored before showing so that later click events carry this placement.
        this.mLastBannerPlacement = placement;
        this.show();
    }

    public void hideBanner() {
        this.hide();
    }

    public void cacheBanner() {
        this.sendAdRequest();
    }

    public boolean hasCachedBanner() {
        return this.isReady();
    }

    /**
     * Null is rejected because the SDK callbacks dereference this listener unchecked.
     */
    public void setListener(final BannerAdListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }
        this.mBannerListener = listener;
    }

    public String getId() {
        return "AdMob";
    }

    public int getBannerCacheFailCount() {
        return this.mFailCount;
    }

    public void setBannerCacheFailCount(final int count) {
        this.mFailCount = count;

    }

    public String getLastBannerPlacement() {
        return this.mLastBannerPlacement;
    }

    public void onCreate(final Bundle savedInstanceState) throws Exception {
    }

    /**
     * Each lifecycle method here checks for a null view before passing the call through to it.
     */
    public void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
    }

    public void onResume() {
        if (this.mAdView != null) {
            this.mAdView.resume();
        }
    }

    public void onPause() {
        if (this.mAdView != null) {
            this.mAdView.pause();
        }
    }

    public void onStart() {
    }

    public void onStop() {

    }

    public void onSaveInstanceState(final Bundle outState) {

    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    public void onNewIntent(final Intent intent) {

    }

    public void onBackPressed() {

    }

}
