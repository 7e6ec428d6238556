/*
 * Adapts the static VunglePub SDK to both the plain and the incentivised video provider
 * interfaces, with one shared pool of ads. The caching methods start no download: they check
 * availability at once and report completion, or a failure reason, to the listener before
 * returning. Each show method records the placement and kind. The single SDK event listener
 * installed by setListener(VideoAdListener) then uses them to send completed or skipped to the
 * right listener. That setListener call must therefore come before any caching or showing; the
 * incentivised listener is optional in the view callback.
 */
package com.dalrodex.ads.adapters;

import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.IncentivisedVideoAdListener;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdEventListener;
import com.dalrodex.ads.VideoAdListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;
import com.vungle.sdk.VunglePub;

public class VungleAdapter implements VideoAdProvider, IncentivisedVideoAdProvider
{
    private VideoAdListener                 mVideoAdListener;
    private IncentivisedVideoAdListener     mIncentivisedVideoAdListener;
    /**
     * Both counters change only through their setters; this class never updates them on a failure
     * itself.
     */
    private int                             mIncentivisedFailCount = 0;
    private int                             mVideoFailCount        = 0;

    /**
     * State shared between the show methods and the view callback; a new show overwrites it, so
     * the callback always reports against the most recent show.
     */
    private String                          mLastVideoAdPlacement;
    private VideoAdEventListener.Kind mLastDisplayedVideoAdType      = VideoAdEventListener.Kind.NonIncentivised;

    /**
     * Passed to displayIncentivizedAdvert on every incentivised show.
     */
    private static final boolean USE_CLOSE_BUTTON_WITH_INCENTIVISED_VIDEO = true;
    /**
     * The back-button flags are applied once, in the constructor, as settings of the static SDK.
     */
    private static final boolean ENABLE_BACK_BUTTON_WITH_INCENTIVISED     = true;
    private static final boolean ENABLE_BACK_BUTTON_WITH_NON_INCENTIVISED = false;  
    /**
     * The SDK can report a full view a fraction of a second short of the ad's length.
     */
    private static final double VIEW_END_TOLERANCE_SECS = 1.0;
    
    public VungleAdapter()
    {
        // These calls are static, so they apply to the SDK as a whole, and each new adapter sets
        // the same values again.
        VunglePub.setBackButtonEnabled(ENABLE_BACK_BUTTON_WITH_NON_INCENTIVISED);
        VunglePub.setIncentivizedBackButtonEnabled(ENABLE_BACK_BUTTON_WITH_INCENTIVISED);
    }

    // ----------------------------------------------------------------------
    @Override
    public void cacheVideoAd()
    {
        // Uses mVideoAdListener without a null check, so setListener(VideoAdListener) must already
        // have been called.
        if (hasCachedVideoAd())
        {
            mVideoAdListener.onVideoCachingCompleted(this);
        }
        else
        {
            // The failure is reported at once; nothing here asks the SDK to fetch an ad.
            CacheFailureReason reason;
            // NO_CONNECTION is used when the device is offline, and UNKNOWN otherwise.
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline)
            {
                reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            }
            else
            {
                reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }

            mVideoAdListener.onVideoCachingFailed(this, reason);
        }
    }
    // ----------------------------------------------------------------------
    @Override
    public void cacheIncentivisedVideoAd()
    {
        // Same flow as cacheVideoAd, with the incentivised listener, which must already be set
        // here since it is used without a null check.
        if (hasCachedIncentivisedVideoAd())
        {
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(this);
        }
        else
        {
            CacheFailureReason reason;
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline)
            {
                reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            }
            else
            {
                reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }

            mIncentivisedVideoAdListener.onIncentivisedVideoCachingFailed(this, reason);
        }
    }

    // ----------------------------------------------------------------------
    @Override
    public boolean showVideoAd(String placement)
    {
        boolean result = false;

        // Placement and kind are recorded before display so the later view callback can route its
        // result.
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoAdEventListener.Kind.NonIncentivised;

        // On false the failure is both sent to the listener and returned to the caller.
        result = VunglePub.displayAdvert();

        if (!result)
        {
            mVideoAdListener.onVideoShowFailed(this, placement);
        }

        return result;
    }

    // ----------------------------------------------------------------------
    @Override
    public boolean showIncentivisedVideoAd(String placement)
    {
        boolean result = false;

        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoAdEventListener.Kind.Incentivised;

        // The true flag asks for a close button on incentivised videos.
        result = VunglePub.displayIncentivizedAdvert(USE_CLOSE_BUTTON_WITH_INCENTIVISED_VIDEO);

        if (!result)
        {
            mIncentivisedVideoAdListener.onIncentivisedVideoShowFailed(this, placement);
        }

        return result;
    }

    // ----------------------------------------------------------------------
    @Override
    public void setListener(VideoAdListener listener)
    {
        mVideoAdListener = listener;

        // The SDK holds one event listener for both ad kinds, so
        // setListener(IncentivisedVideoAdListener) only stores its listener, and this callback
        // serves both.
        VunglePub.setEventListener(new VunglePub.EventListener() {
            @Override
            public void onVungleView(double viewedTime, double totalTime)
            {
                if (L.isEnabled())
                {
                    L.i("Vungle video ad - Viewed: %.2f , Total Ad Length: %.2f", viewedTime, totalTime);
                }
                // A view that ends within VIEW_END_TOLERANCE_SECS of the total counts as completed;
                // any earlier stop counts as skipped.
                if (viewedTime >= totalTime - VIEW_END_TOLERANCE_SECS)
                {
                    if (mLastDisplayedVideoAdType == VideoAdEventListener.Kind.NonIncentivised)
                    {
                        mVideoAdListener.onVideoShowCompleted(VungleAdapter.this, mLastVideoAdPlacement);
                    }
                    else
                    {
                        // If no incentivised listener has been set, the incentivised result is
                        // dropped.
                        if (mIncentivisedVideoAdListener != null)
                        {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowCompleted(VungleAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                }
                else
                {
                    if (mLastDisplayedVideoAdType == VideoAdEventListener.Kind.NonIncentivised)
                    {
                        mVideoAdListener.onVideoShowSkipped(VungleAdapter.this, mLastVideoAdPlacement);
                    }
                    else
                    {
                        if (mIncentivisedVideoAdListener != null)
                        {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowSkipped(VungleAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                }
            }

            // Start and end events are only logged; completion is decided in onVungleView alone.
            @Override
            public void onVungleAdStart()
            {
                if (L.isEnabled())
                {
                    L.d("Vungle video ad started");
                }
            }

            @Override
            public void onVungleAdEnd()
            {
                if (L.isEnabled())
                {
                    L.d("Vungle video ad ended");
                }
            }
        });
    }

    // ----------------------------------------------------------------------
    @Override
    public void setListener(IncentivisedVideoAdListener listener)
    {
        mIncentivisedVideoAdListener = listener;
    }

    @Override
    public boolean hasCachedVideoAd()
    {       
        // The SDK's debug output is turned on exactly when local logging is enabled.
        boolean showDebugInfo = false;
        if (L.isEnabled())
        { 
            showDebugInfo = true;
        }
        return VunglePub.isVideoAvailable(showDebugInfo);        
    }

    @Override
    public boolean hasCachedIncentivisedVideoAd()
    {
        // Both ad kinds share one availability check, so caching one also reports the other as
        // ready.
        return hasCachedVideoAd();
    }

    @Override
    public String getId()
    {
        return "Vungle";
    }

    @Override
    public int getVideoCacheFailCount()
    {
        return mVideoFailCount;
    }

    @Override
    public void setVideoCacheFailCount(int failCount)
    {
        mVideoFailCount = failCount;
    }

    @Override
    public int getIncentivisedVideoCacheFailCount()
    {
        return mIncentivisedFailCount;
    }

    @Override
    public void setIncentivisedVideoCacheFailCount(int failCount)
    {
        mIncentivisedFailCount = failCount;
        
    }
}
