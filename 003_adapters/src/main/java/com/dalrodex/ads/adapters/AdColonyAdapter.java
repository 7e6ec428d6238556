/*
 * Wraps the AdColony SDK so the app's video-ad interfaces can cache and show both a plain and an
 * incentivised video, each from its own zone. The constructor configures the SDK once. The cache
 * methods create a fresh ad object and report success or failure right away. The show methods
 * record the placement and which kind was shown, so that one shared AdColony callback can send the
 * outcome to the matching listener. The activity pause and resume calls are passed on to the SDK,
 * and onDestroy detaches the availability listener.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.IncentivisedVideoAdListener;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

public class AdColonyAdapter implements VideoAdProvider, IncentivisedVideoAdProvider, ActivityLifeCycle {
    private VideoAdListener mVideoAdListener;
    private IncentivisedVideoAdListener mIncentivisedVideoAdListener;
    /**
     * A single SDK callback serves both ad kinds. It is built only by
     * setListener(VideoAdListener), so that call must come before either show method, or
     * withListener receives null.
     */
    private AdColonyAdListener mAdColonyAdListener;
    private AdColonyAdAvailabilityListener mAdAvailabilityListener;

    private String mAdColonyVideoZoneId;
    private String mAdColonyIncentivisedVideoZoneId;

    private AdColonyVideoAd mVideoAd;
    private AdColonyV4VCAd mIncentivisedVideoAd;

    /**
     * Only read and written through the getters and setters below; nothing else in this class
     * changes these counts.
     */
    private int mIncentivisedFailCount = 0;
    private int mVideoFailCount = 0;

    private String mLastVideoAdPlacement;
    private Activity mActivity;
    /**
     * Decides which listener onAdColonyAdAttemptFinished reports to. It defaults to Incentivised,
     * so a callback that arrives before any show call goes to the incentivised listener.
     */
    private VideoKind mLastDisplayedVideoAdType = VideoKind.Incentivised;

    public AdColonyAdapter(Activity activity, String adColonyAppId, String adColonyVideoZoneId, String adColonyIncentivisedVideoZoneId) {
        this.mAdColonyVideoZoneId = adColonyVideoZoneId;
        this.mAdColonyIncentivisedVideoZoneId = adColonyIncentivisedVideoZoneId;
        this.mActivity = activity;

        // The store tag depends on where the package was installed from, and any origin other than
        // the one tested maps to the second tag.
        AndroidUtils.PackageOrigin origin = AndroidUtils.getPackageOrigin(mActivity, mActivity.getPackageName());

        boolean fromAmazonStore = origin.getOrigin() == AndroidUtils.PackageOrigin.Origin.Amazon;
        String store = fromAmazonStore ? "amazon" : "google";
        String version = "1.0";
        // With a non-matching origin this builds "version:1.0,store:google,skippable".
        String options = "version:" + version + ",store:" + store + ",skippable";
        // Both zone ids are registered here, so the cache methods only have to wrap a zone id in
        // an ad object.
        AdColony.configure(mActivity, options, adColonyAppId, adColonyVideoZoneId, adColonyIncentivisedVideoZoneId);
    }

    @Override
    public void cacheVideoAd() {
        // Each call replaces the previous ad object, and readiness is checked at once instead of
        // waiting for a download. The listener is called with no null check, so
        // setListener(VideoAdListener) must already have run.
        mVideoAd = new AdColonyVideoAd(mAdColonyVideoZoneId);

        if (hasCachedVideoAd()) {
            mVideoAdListener.onVideoCachingCompleted(this);
        } else {
            CacheFailureReason reason;
            // NO_CONNECTION is used only when the device is offline, and UNKNOWN for any other failure.
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
                reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            } else {
                reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }
            mVideoAdListener.onVideoCachingFailed(this, reason);
        }
    }

    @Override
    public void cacheIncentivisedVideoAd() {
        // Mirrors cacheVideoAd for the incentivised zone, and it needs
        // setListener(IncentivisedVideoAdListener) to have been called first.
        mIncentivisedVideoAd = new AdColonyV4VCAd(mAdColonyIncentivisedVideoZoneId);

        if (hasCachedIncentivisedVideoAd()) {
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(this);
        } else {
            CacheFailureReason reason;
            // Failures are classified the same way as in cacheVideoAd.
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
                reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            } else {
                reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingFailed(this, reason);
        }
    }

    @Override
    public boolean showVideoAd(String placement) {
        // The placement and kind are recorded before the null check, so a call that returns false
        // still changes where later callbacks are routed.
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoKind.NonIncentivised;

        // True means the show was requested once an ad object exists; whether the ad is ready is
        // not checked here.
        if (mVideoAd != null) {
            mVideoAd.withListener(mAdColonyAdListener).show();
            return true;
        }
        return false;
    }

    @Override
    public boolean showIncentivisedVideoAd(String placement) {
        // Same routing bookkeeping as showVideoAd, but marks the next outcome as incentivised.
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoKind.Incentivised;

        if (mIncentivisedVideoAd != null) {
            mIncentivisedVideoAd.withListener(mAdColonyAdListener).show();
            return true;
        }
        return false;
    }

    @Override
    public void setListener(VideoAdListener listener) {
        this.mVideoAdListener = listener;

        // Rebuilt on each call, so ads shown afterwards use the new instance. Both listener fields
        // are read when the callback fires, so later setListener calls take effect.
        mAdColonyAdListener = new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyAd ad) {
                if (L.isEnabled()) {
                    L.i("AdColony video ad started");
                }
            }

            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd videoAd) {
                if (L.isEnabled()) {
                    L.i("AdColony video ad finished");
                }

                // The outcome is checked in order: shown means completed, then skipped or canceled
                // means skipped, and anything else means failed. For example, an ad that is not
                // shown and not skipped but canceled is reported as skipped.
                if (mLastDisplayedVideoAdType == VideoKind.NonIncentivised) {
                    if (videoAd.shown()) {
                        mVideoAdListener.onVideoShowCompleted(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else {
                        if (videoAd.skipped() || videoAd.canceled()) {
                            mVideoAdListener.onVideoShowSkipped(AdColonyAdapter.this, mLastVideoAdPlacement);
                        } else {
                            mVideoAdListener.onVideoShowFailed(AdColonyAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                } else {
                    // Incentivised branch, taken for every kind other than NonIncentivised. It
                    // calls the incentivised listener without a null check.
                    if (videoAd.shown()) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowCompleted(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else {
                        if (videoAd.skipped() || videoAd.canceled()) {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowSkipped(AdColonyAdapter.this, mLastVideoAdPlacement);
                        } else {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowFailed(AdColonyAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                }
            }
        };

        // Only a change to available is reported. The video zone is checked first, so if both zone
        // ids were equal only the video listener would be told. The listener from an earlier call
        // is removed, so AdColony holds one per adapter until onDestroy removes it.
        if (mAdAvailabilityListener != null) {
            AdColony.removeAdAvailabilityListener(mAdAvailabilityListener);
        }
        mAdAvailabilityListener = new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
                if (available) {
                    if (zoneId.equals(mAdColonyVideoZoneId) && mVideoAdListener != null) {
                        mVideoAdListener.onVideoCachingCompleted(AdColonyAdapter.this);
                    } else if (zoneId.equals(mAdColonyIncentivisedVideoZoneId) && mIncentivisedVideoAdListener != null) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(AdColonyAdapter.this);
                    }
                }
            }
        };
        AdColony.addAdAvailabilityListener(mAdAvailabilityListener);
    }

    @Override
    public void setListener(IncentivisedVideoAdListener listener) {
        // Only stores the listener; the SDK callbacks built in the other setListener read this
        // field at call time.
        this.mIncentivisedVideoAdListener = listener;
    }

    @Override
    public boolean hasCachedVideoAd() {
        // Until cacheVideoAd runs, mVideoAd is null and no video is cached.
        return mVideoAd != null && mVideoAd.isReady();
    }

    @Override
    public boolean hasCachedIncentivisedVideoAd() {
        // Until cacheIncentivisedVideoAd runs, mIncentivisedVideoAd is null and no video is cached.
        return mIncentivisedVideoAd != null && mIncentivisedVideoAd.isReady();
    }

    @Override
    public String getId() {
        // Fixed identifier for this provider, independent of any zone or app id.
        return "AdColony";
    }

    @Override
    public int getVideoCacheFailCount() {
        // Returns the value last passed to setVideoCacheFailCount, or 0 if it was never set.
        return mVideoFailCount;
    }

    @Override
    public void setVideoCacheFailCount(int count) {
        this.mVideoFailCount = count;
    }

    @Override
    public int getIncentivisedVideoCacheFailCount() {
        // Returns the value last passed to setIncentivisedVideoCacheFailCount, or 0 if it was
        // never set.
        return mIncentivisedFailCount;
    }

    @Override
    public void setIncentivisedVideoCacheFailCount(int count) {
        this.mIncentivisedFailCount = count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // The field is nulled after removal, so a later setListener does not try to remove the
        // same listener again.
        if (mAdAvailabilityListener != null) {
            AdColony.removeAdAvailabilityListener(mAdAvailabilityListener);
            mAdAvailabilityListener = null;
        }
    }

    @Override
    public void onResume() {
        // Hands the activity to the SDK on resume; onPause makes the matching call, so the two
        // stay paired with the activity lifecycle.
        AdColony.resume(mActivity);
    }

    @Override
    public void onNewIntent(Intent data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        // Pauses the SDK; unlike resume, it needs no activity.
        AdColony.pause();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
