/*
 * Adapts an AdMob interstitial to the interstitial provider base and reports through the inherited
 * mListener. Loads and shows are posted to the activity's UI thread. An atomic flag tracks whether
 * a loaded ad is waiting: it is set on load and cleared on open or on load failure. The shown,
 * clicked and hidden events carry the placement from showInterstitial and the NonOverlay kind. A
 * click flag kept inside the AdListener is reported on close and then cleared.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialAdEventListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobInterstitialAdapter extends AbstractInterstitialProvider {

    private InterstitialAd mAd;
	private String mTestDeviceId;
	private Activity mActivity;
	/**
	 * Written by the AdListener callbacks and read by hasCachedInterstitial.
	 */
	private AtomicBoolean mIsLoaded = new AtomicBoolean(); 
	private String mLastPlacement;
    /**
     * Never changed in this class, so every event reports NonOverlay, which matches
     * supportsNonOverlay.
     */
    private InterstitialAdEventListener.Kind mLastRequestedInterstitialType = InterstitialAdEventListener.Kind.NonOverlay;

	public AdMobInterstitialAdapter(Activity activity, String adUnitId, String testDeviceId) {
		mActivity = activity;
		mTestDeviceId = testDeviceId;
		mAd = new InterstitialAd(activity);
		mAd.setAdUnitId(adUnitId);
		
		mAd.setAdListener(new AdListener() {
			
			// Set when the user leaves the app from the ad. The next onAdClosed reports it and
			// then resets it, so the next display starts unclicked.
			private boolean mWasClicked = false;
			
			@Override
			public void onAdLoaded() {
				mIsLoaded.set(true);

				mListener.onInterstitialCachingComplete(AdMobInterstitialAdapter.this);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The error code is mapped to a reason before reset clears the loaded flag and the
				// stored placement.
				CacheFailureReason reason = AdMobErrorTranslator.translateErrorCode(errorCode);
				mListener.onInterstitialCachingFailed(AdMobInterstitialAdapter.this, reason);
				reset();
			}
			
			@Override
			public void onAdOpened() {
				// Opening consumes the loaded ad, so the ready flag is cleared and a new
				// cacheInterstitial is needed before the next show. The placement stays for this
				// display's events.
				mIsLoaded.set(false);
				
				mListener.onInterstitialShown(AdMobInterstitialAdapter.this, mLastPlacement, mLastRequestedInterstitialType);
			}
			
			@Override
			public void onAdClosed() {
				mListener.onInterstitialHidden(AdMobInterstitialAdapter.this, mLastRequestedInterstitialType, mWasClicked);
				mWasClicked = false;
			}
			
			@Override
			public void onAdLeftApplication() {
				mWasClicked = true;
				
				mListener.onInterstitialClicked(AdMobInterstitialAdapter.this, mLastPlacement, mLastRequestedInterstitialType);
			}
		});
	}
	
	@Override
	public String getId() {
		return "AdMob";
	}
	

	@Override
    public boolean supportsOverlay() {
        return false;
    }

    @Override
    public boolean supportsNonOverlay() {
        return true;
    }
	
	@Override
	public void cacheInterstitial() {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AdRequest.Builder builder = new AdRequest.Builder();
		    	
		    	// A null, empty or whitespace-only test device id adds no test device.
		    	if (mTestDeviceId != null && mTestDeviceId.trim().length() > 0 )
		    		builder.addTestDevice(mTestDeviceId);
		    	mAd.loadAd(builder.build());
			}
		});
	}

	@Override
	public boolean hasCachedInterstitial() {
        return mIsLoaded.get();
	}

	@Override
	public void showInterstitial(String placement) {
        // Set before posting, so the open, click and close events of this display report it.
        // hasCachedInterstitial is not checked here.
        mLastPlacement = placement;

		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAd.show();
			}
		});
	}

	/**
	 * Called only after a load failure. It drops the placement and marks no ad as loaded.
	 */
	private void reset() {
		mLastPlacement = null;
		mIsLoaded.set(false);
	}
}
