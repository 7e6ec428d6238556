/*
 * Adapts the AdColony SDK to both the plain and the incentivised video provider interfaces, each
 * bound to its own zone id. Caching builds a new ad object for the zone and at once reports
 * success or a failure reason, based on whether the ad is ready. An availability listener
 * registered in setListener(VideoAdListener) reports completions that arrive later, per zone.
 * Showing records the placement and kind, and one AdColony ad listener uses that kind when an
 * attempt ends to send the result to the matching listener. Both setListener methods are expected
 * to be called before caching or showing, because the listeners are used there without null
 * checks.
 */
package com.dalrodex.ads.adapters;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.IncentivisedVideoAdListener;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdEventListener;
import com.dalrodex.ads.VideoAdListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

public class AdColonyAdapter implements VideoAdProvider, IncentivisedVideoAdProvider {

    private VideoAdListener mVideoAdListener;
    private IncentivisedVideoAdListener mIncentivisedVideoAdListener;
    /**
     * Built in setListener(VideoAdListener) and passed to the ad by both show methods.
     */
    private AdColonyAdListener mAdColonyAdListener;
    private String mAdColonyVideoZoneId;
    private String mAdColonyIncentivisedVideoZoneId;
    private AdColonyVideoAd mVideoAd;
	private AdColonyV4VCAd mIncentivisedVideoAd;
	private int mIncentivisedFailCount = 0;
	private int mVideoFailCount = 0;

	/**
	 * Placement and kind of the latest show call. Every show call overwrites them, and the finish
	 * callback reports whatever they hold when the attempt ends.
	 */
	private String mLastVideoAdPlacement;
    /**
     * Starts as Incentivised until the first show call sets it.
     */
    private VideoAdEventListener.Kind mLastDisplayedVideoAdType = VideoAdEventListener.Kind.Incentivised;

    public AdColonyAdapter(String adColonyVideoZoneId, String adColonyIncentivisedVideoZoneId) {
        mAdColonyVideoZoneId = adColonyVideoZoneId;
        mAdColonyIncentivisedVideoZoneId = adColonyIncentivisedVideoZoneId;
    }

    @Override
    public void cacheVideoAd() {
        // Each call replaces the previous ad object, so the has-cached and show methods only see
        // the latest one. Readiness is checked once, right away.
        mVideoAd = new AdColonyVideoAd(mAdColonyVideoZoneId);
        if (hasCachedVideoAd()) {
        	mVideoAdListener.onVideoCachingCompleted(this);
        }
        else {
        	CacheFailureReason reason = null;
			// The reason is NO_CONNECTION only when the device reports Offline. Any other
			// not-ready state is reported as UNKNOWN.
			if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
				reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
			}
			else {
				reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
			}
        	mVideoAdListener.onVideoCachingFailed(this, reason);
        }
    }

    @Override
    public void cacheIncentivisedVideoAd() {
        // Same flow as cacheVideoAd, but for the incentivised zone and listener.
        mIncentivisedVideoAd = new AdColonyV4VCAd(mAdColonyIncentivisedVideoZoneId);
        if (hasCachedIncentivisedVideoAd()) {
        	mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(this);
        }
        else {
        	CacheFailureReason reason = null;
			if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
				reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
			}
			else {
				reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
			}
        	mIncentivisedVideoAdListener.onIncentivisedVideoCachingFailed(this, reason);
        }
        
    }


	/**
	 * Instruct the video ad provider to show a video ad.
	 *
	 * @param placement the placement of the ad.
	 * @return true if the video ad can be shown, false otherwise.
	 */
	@Override
	public boolean showVideoAd(String placement) {
        // Recorded before the null check, so a show call that returns false still changes the
        // placement and kind used by the next finish callback.
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoAdEventListener.Kind.NonIncentivised;
		// Returns true once cacheVideoAd has built an ad object, even if that ad is not ready.
		// Readiness is not checked here.
		if (mVideoAd != null) {
			mVideoAd.withListener(mAdColonyAdListener).show();
			return true;
		}
		return false;
	}

    /**
     * Instruct the video ad provider to show an incentivised video ad.
     *
     * @param placement the placement of the ad.
     * @return true if the video ad can be shown, false otherwise.
     */
    @Override
    public boolean showIncentivisedVideoAd(String placement) {
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoAdEventListener.Kind.Incentivised;
        // Same rule as showVideoAd: an existing ad object is enough to return true.
        if (mIncentivisedVideoAd != null) {
            mIncentivisedVideoAd.withListener(mAdColonyAdListener).show();
            return true;
        }
        return false;
    }

	/**
	 * Register a listener for video ad events.
	 *
	 * @param listener the listener to register.
	 */
    @Override
	public void setListener(VideoAdListener listener) {
		mVideoAdListener = listener;
		// Each call creates a new AdColony listener, and later show calls use it.
		mAdColonyAdListener = new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyAd ad)
            {
                if (L.isEnabled())
                {
                    L.i("AdColony video ad started");
                }
            }

            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd videoAd) {
                if (L.isEnabled()) {
                    L.i("AdColony video ad finished");
                }
                // Routing follows the kind of the latest show call, not the ad passed in. Example:
                // after showIncentivisedVideoAd, an attempt with shown() true goes to
                // onIncentivisedVideoShowCompleted.
                if (mLastDisplayedVideoAdType == VideoAdEventListener.Kind.NonIncentivised) {
                    if (videoAd.shown()) {
                        mVideoAdListener.onVideoShowCompleted(AdColonyAdapter.this, mLastVideoAdPlacement);
                    }
                    else if (videoAd.skipped() || videoAd.canceled()) {
                        mVideoAdListener.onVideoShowSkipped(AdColonyAdapter.this, mLastVideoAdPlacement);
                    }
                    else {
                        mVideoAdListener.onVideoShowFailed(AdColonyAdapter.this, mLastVideoAdPlacement);
                    }
                } else {
                    if (videoAd.shown()) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowCompleted(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else if (videoAd.skipped() || videoAd.canceled()) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowSkipped(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowFailed(AdColonyAdapter.this, mLastVideoAdPlacement);
                    }
                }
            }
        };

        // Registered with the SDK on every call of this method. One listener serves both zones by
        // comparing zone ids, and each branch checks its listener for null, since the incentivised
        // listener may be set later.
        AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
                // Only a zone becoming available is forwarded. A zone becoming unavailable raises
                // no event.
                if (available) {
                    if (zoneId.equals(mAdColonyVideoZoneId) && mVideoAdListener != null) {
                        mVideoAdListener.onVideoCachingCompleted(AdColonyAdapter.this);
                    }
                    else if (zoneId.equals(mAdColonyIncentivisedVideoZoneId) && mIncentivisedVideoAdListener != null) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(AdColonyAdapter.this);
                    }
                }
            }
        });
	}


	/**
	 * Register a listener for incentivised video ad events.
	 *
	 * @param listener the listener to register.
	 */
    @Override
	public void setListener(IncentivisedVideoAdListener listener) {
		mIncentivisedVideoAdListener = listener;
	}


	/**
	 * Check if there is a video ad ready to be shown.
	 *
	 * @return true if there is a video ready, false otherwise.
	 */
    @Override
	public boolean hasCachedVideoAd() {
		// Reflects the ad object built by the most recent cacheVideoAd call; none before it.
		return mVideoAd != null && mVideoAd.isReady();
	}


	/**
	 * Check if there is an incentivised video ad ready to be shown.
	 *
	 * @return true if there is a video ready, false otherwise.
	 */
    @Override
	public boolean hasCachedIncentivisedVideoAd() {
		return mIncentivisedVideoAd != null && mIncentivisedVideoAd.isReady();
	}

	
	@Override
	public String getId() {
		// Fixed provider id string.
		return "AdColony";
	}

    @Override
    public int getVideoCacheFailCount() {
        // The fail counters for each ad kind are only stored here. The setters are the only way
        // they change.
        return mVideoFailCount;
    }

    @Override
    public void setVideoCacheFailCount(int count) {
        mVideoFailCount = count;
    }

    @Override
    public int getIncentivisedVideoCacheFailCount() {
        return mIncentivisedFailCount;
    }

    @Override
    public void setIncentivisedVideoCacheFailCount(int count) {
        mIncentivisedFailCount = count;
    }

}
