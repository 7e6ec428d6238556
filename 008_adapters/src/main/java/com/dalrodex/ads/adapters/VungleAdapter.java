package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.vungle.sdk.VunglePub;

/**
 * Provider for Vungle ads.
 */
public class VungleAdapter implements
        VideoAdProvider,
        IncentivisedVideoAdProvider,
        ActivityLifeCycle {
    private static final boolean USE_CLOSE_BUTTON_WITH_INCENTIVISED_VIDEO = true;
    private static final boolean ENABLE_BACK_BUTTON_WITH_INCENTIVISED = true;
    private static final boolean ENABLE_BACK_BUTTON_WITH_NON_INCENTIVISED = false;
    /**
     * The SDK can report a full view a fraction of a second short of the ad's length.
     */
    private static final double VIEW_END_TOLERANCE_SECS = 1.0;

    /**
     * The listener we use for non-incentivised videos.  Will be notified on
     * video-related events like playback completion.
     */
    private VideoAdListener mVideoAdListener;
    /**
     * The listener we use for incentivised videos.  Will be notified on
     * video-related events like playback completion.
     */
    private IncentivisedVideoAdListener mIncentivisedVideoAdListener;
    /**
     * How many times we failed to cache an incentivised video.
     */
    private int mIncentivisedFailCount = 0;
    /**
     * How many times we failed to cache a non-incentivised video.
     */
    private int mVideoFailCount = 0;
    /**
     * The placement of the last displayed video ad.  Used to pass to listeners.
     */
    private String mLastVideoAdPlacement;
    /**
     * The type of the last displayed video ad.
     */
    private VideoKind mLastDisplayedVideoAdType = VideoKind.NonIncentivised;

    /**
     * Constructor
     * @param currentActivity current activity
     * @param appId The app ID we got from Vungle, in order to show ads properly.
     */
    public VungleAdapter(Activity currentActivity, String appId) {
        // Back-button settings are applied once, after init, and hold for every later ad.
        // Non-incentivised ads get the back button disabled and incentivised ads get it enabled.
        VunglePub.init(currentActivity, appId);
        VunglePub.setBackButtonEnabled(ENABLE_BACK_BUTTON_WITH_NON_INCENTIVISED);
        VunglePub.setIncentivizedBackButtonEnabled(ENABLE_BACK_BUTTON_WITH_INCENTIVISED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
        // ignore
    }

    @Override
    public void onDestroy() {
        // ignore
    }

    @Override
    public void onResume() {
        // Only resume and pause are forwarded to the SDK. The other lifecycle hooks do nothing.
        VunglePub.onResume();
    }

    @Override
    public void onPause() {
        VunglePub.onPause();
    }

    @Override
    public void onStart() {
        // ignore
    }

    @Override
    public void onStop() {
        // ignore
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // ignore
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ignore
    }

    @Override
    public void onNewIntent(Intent intent) {
        // ignore
    }

    @Override
    public void onBackPressed() {
        // ignore
    }

    @Override
    public void setListener(VideoAdListener listener) {
        mVideoAdListener = listener;
        // The one Vungle event listener serves both ad kinds and is registered only here, so
        // incentivised completion and skip callbacks fire only after this method has been called.
        // Calling it again replaces the registered listener.
        VunglePub.setEventListener(new VunglePub.EventListener() {
            /**
             * When the ad does a video callback
             * @param viewableSecs The number of seconds viewed
             * @param totalAdSecs The total length of the ad
             */
            @Override
            public void onVungleView(double viewableSecs, double totalAdSecs) {
                if (L.isEnabled()) {
                    L.i("Vungle video ad - Viewed: %.2f , Total Ad Length: %.2f", viewableSecs, totalAdSecs);
                }

                // Reaching the full ad length, less VIEW_END_TOLERANCE_SECS, counts as completed and
                // anything shorter as skipped, so 29.5 of 30 seconds is completed and 25 is skipped.
                if (viewableSecs >= totalAdSecs - VIEW_END_TOLERANCE_SECS) {
                    // Routing depends on the kind recorded by the most recent show call, because
                    // the callback does not say which kind of ad played.
                    if (mLastDisplayedVideoAdType == VideoKind.NonIncentivised) {
                        mVideoAdListener.onVideoShowCompleted(VungleAdapter.this, mLastVideoAdPlacement);
                    } else {
                        // Incentivised callbacks are dropped while no incentivised listener has
                        // been set.
                        if (mIncentivisedVideoAdListener != null) {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowCompleted(VungleAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                } else {
                    if (mLastDisplayedVideoAdType == VideoKind.NonIncentivised) {
                        mVideoAdListener.onVideoShowSkipped(VungleAdapter.this, mLastVideoAdPlacement);
                    } else {
                        if (mIncentivisedVideoAdListener != null) {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowSkipped(VungleAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                }
            }

            /**
             * When the ad starts in the open ad view
             */
            @Override
            public void onVungleAdStart() {
                if (L.isEnabled()) {
                    L.d("Vungle video ad started");
                }
            }

            /**
             * When the ad ends, the ad left the open ad view
             */
            @Override
            public void onVungleAdEnd() {
                if (L.isEnabled()) {
                    L.d("Vungle video ad ended");
                }
            }
        });
    }

    @Override
    public void setListener(IncentivisedVideoAdListener listener) {
        mIncentivisedVideoAdListener = listener;
    }

    @Override
    public boolean hasCachedVideoAd() {
        return VunglePub.isVideoAvailable(L.isEnabled());
    }

    @Override
    public boolean hasCachedIncentivisedVideoAd() {
        // Both ad kinds share one availability check, so either is cached exactly when the other
        // is.
        return hasCachedVideoAd();
    }

    @Override
    public void cacheVideoAd() {
        // We already cache automatically, just check and notify the listener immediately.
        if (hasCachedVideoAd()) {
            mVideoAdListener.onVideoCachingCompleted(this);
        } else {
            CacheFailureReason failureReason;
            // The failure reason comes from connectivity at the moment of the call, not from a
            // caching attempt. Offline gets a different reason code from every other failure.
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
                failureReason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            } else {
                failureReason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }
            mVideoAdListener.onVideoCachingFailed(this, failureReason);
        }
    }

    @Override
    public void cacheIncentivisedVideoAd() {
        // We already cache automatically, just check and notify the listener immediately.
        if (hasCachedIncentivisedVideoAd()) {
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(this);
        } else {
            CacheFailureReason failureReason;
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
                failureReason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            } else {
                failureReason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingFailed(this, failureReason);
        }
    }

    @Override
    public boolean showVideoAd(String placement) {
        boolean videoDisplayed = false;

        // Placement and kind are stored before the ad is displayed, because the view callback
        // reads them to pick and inform the listener.
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoKind.NonIncentivised;
        videoDisplayed = VunglePub.displayAdvert();

        // A failed display is both reported to the listener and returned as false.
        if (!videoDisplayed) {
            mVideoAdListener.onVideoShowFailed(this, placement);
        }

        return videoDisplayed;
    }

    @Override
    public boolean showIncentivisedVideoAd(String placement) {
        boolean videoDisplayed = false;

        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoKind.Incentivised;
        // Passes the constant that sets the close-button option for every incentivised ad.
        videoDisplayed = VunglePub.displayIncentivizedAdvert(USE_CLOSE_BUTTON_WITH_INCENTIVISED_VIDEO);

        // A failed display is both reported to the incentivised listener and returned as false.
        if (!videoDisplayed) {
            mIncentivisedVideoAdListener.onIncentivisedVideoShowFailed(this, placement);
        }

        return videoDisplayed;
    }

    @Override
    public String getId() {
        return "Vungle";
    }

    @Override
    public int getVideoCacheFailCount() {
        return mVideoFailCount;
    }

    @Override
    public void setVideoCacheFailCount(int failCount) {
        mVideoFailCount = failCount;
    }

    @Override
    public int getIncentivisedVideoCacheFailCount() {
        return mIncentivisedFailCount;
    }

    @Override
    public void setIncentivisedVideoCacheFailCount(int failCount) {
        mIncentivisedFailCount = failCount;
    }
}
