/*
 * Wraps an AdMob banner AdView in the Android view banner base class. It places the view in the
 * given container and sends load results to two listeners: the base provider listener and the
 * BannerAdListener. The constructor builds the view hidden, adds it to the container if the
 * reference still yields one, starts the first load and then attaches the AdListener. Load
 * callbacks set the ready flag that hasCachedBanner reports, and showBanner records the placement
 * used when a click is reported. setListener(BannerAdListener) is expected before any load
 * callback, because those callbacks call mBannerListener without a null check.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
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
import com.dalrodex.utils.L;

public class AdMobBannerAdapter extends AndroidViewBannersProvider<AdView> implements BannerProvider {

    /**
     * Stored only, and read and written through the fail count getter and setter.
     */
    private int mFailCount = 0;
	/**
	 * Starts false. onAdLoaded sets it to true and onAdFailedToLoad sets it to false.
	 */
	private boolean mReady;
	private AdView mAdView;
	private String mAdUnitId;
	private AdRequest mAdRequest;
	private BannerAdListener mBannerListener;

	private String mLastBannerPlacement;
	
	public AdMobBannerAdapter(Activity activity, ViewGroup adContainer,
			String adUnitId, String testDeviceId) {
		super(activity, adContainer, "AdMob");
        mAdUnitId = adUnitId;
        mAdView = new AdView(activity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(adUnitId);

        // getAdView already returns mAdView here, so the new view starts hidden.
        getAdView().setVisibility(View.GONE);
        // Wrap-content size with all margins and padding at zero lets the view take the banner's
        // own ad size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = 0;
        mAdView.setLayoutParams(params);
        mAdView.setPadding(0, 0, 0, 0);

        // If the container reference yields null, the view is still created and loaded but never
        // added to a layout.
        ViewGroup container = viewContainerRef.get();
        if (container != null) {
            container.addView(mAdView);
        }
        // The request names the given test device and the emulator. sendAdRequest reuses this same
        // request object for every reload.
        mAdRequest = new AdRequest.Builder().addTestDevice(testDeviceId).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(mAdRequest);
        setListener();
	}
	
	private void setListener() {
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (L.isEnabled()) {
					L.e("%s AdMob failed to load banner - Reason: %d",
                            "Ads_Management", errorCode);
				}

				// On failure, readiness is cleared first, then the base listener is told, then the
				// AdMob error code is mapped to a CacheFailureReason for the banner listener.
				mReady = false;
				// notify the provider listener.
				BannersProvider.Listener listener = getListener();
				if (listener != null) {
					listener.onAdReceiveFailed(AdMobBannerAdapter.this);
				}

				CacheFailureReason reason = AdMobErrorTranslator.translateErrorCode(errorCode);
				mBannerListener.onBannerAdCachingFailed(AdMobBannerAdapter.this, reason);
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
				if (L.isEnabled()) {
					L.d("AdMob ad received: %dx%d ad real received dimensions:: %dx%d",
									mAdView.getAdSize().getWidth(),
									mAdView.getAdSize().getHeight(),
									mAdView.getAdSize().getWidthInPixels(
											mAdView.getContext()),
									mAdView.getAdSize().getHeightInPixels(
											mAdView.getContext()));
				}

				mReady = true;

				// notify the provider listener.
				BannersProvider.Listener listener = getListener();
				if (listener != null) {
					// This adapter always passes AdType.Unknown to the base listener.
					listener.onAdReceived(AdMobBannerAdapter.this,
							BannersProvider.AdType.Unknown);
				}
				
				mBannerListener.onBannerAdCachingComplete(AdMobBannerAdapter.this);
			}

			@Override
			public void onAdOpened() {
				// Opening the ad counts as a click. It is reported with the placement from the
				// latest showBanner.
				onClickedAd();
			}

			/**
			 * Invoked if the user clicked on ad.
			 */
			private void onClickedAd() {
				if (L.isEnabled()) {
					L.d("%s - AdMob ad clicked", "Ads_Management");
				}

				BannersProvider.Listener listener = getListener();
				if (listener != null) {
					listener.onAdClicked(AdMobBannerAdapter.this);
				}
				
				mBannerListener.onBannerAdClicked(AdMobBannerAdapter.this, mLastBannerPlacement);
			}

		});
	}

	@Override
	protected void destroyAdView(AdView adView) {
		adView.destroy();
	}

	@Override
	protected AdView getAdView() {
		return mAdView;
	}

	@Override
	protected boolean isReady() {
		return mReady;
	}

	@Override
	protected void sendAdRequest() {
		// Reloads run through the base class main-looper helper and reuse the request built in the
		// constructor.
		inMainLooper(new Runnable() {
			@Override
			public void run() {
				mAdView.loadAd(mAdRequest);
			}
		});
	}

	@Override
	protected void abortAdRequest() {

	}

	@Override
	protected String getUnitId() {
		return mAdUnitId;
	}
	
	@Override
	public void showBanner(String placement) {
		if (L.isEnabled()) {
			L.d( "%s - Showing banner", "Ads_Management");
		}
		
		// Stored before show, so a later click reports this placement.
		mLastBannerPlacement = placement;
		show();
	}

	@Override
	public void hideBanner() {
		hide();
	}

	@Override
	public void cacheBanner() {
		// Caching only triggers a reload. The result arrives through onAdLoaded or
		// onAdFailedToLoad.
		sendAdRequest();
	}

	@Override
	public boolean hasCachedBanner() {
		return isReady();
	}

	@Override
	public void setListener(BannerAdListener listener) {
		// Null is rejected because the load and click callbacks call mBannerListener directly.
		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null!");
		}
		
		mBannerListener = listener;

	}

	@Override
	public String getId() {
		return "AdMob";
	}

    @Override
    public int getBannerCacheFailCount() {
        return mFailCount;
    }

	@Override
	public void setBannerCacheFailCount(int count) {
		mFailCount = count;
	}

	@Override
	public String getLastBannerPlacement() {
		return mLastBannerPlacement;
	}
	
	/**
	 * Lifecycle forwarders for the host activity. Nothing in this class calls them.
	 */
	public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
	
	public void onPause() {
		if (mAdView != null) {
	        mAdView.pause();
        }
    }

}
