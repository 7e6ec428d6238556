/*
 * Wraps the Millennial Media SDK's interstitial so the app's ad layer can fetch, check and show it
 * through the common provider interface. The constructor starts the SDK and builds one
 * interstitial for the given app id. setListener then wires the SDK's request callbacks to the app
 * listener. cacheInterstitial and showInterstitial hand their SDK calls to the UI thread, and
 * results come back only through those callbacks. The callbacks keep the shared cached flag
 * current and report the most recent placement.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.utils.L;

public class MillennialMediaInterstitialAdapter extends AbstractInterstitialProvider {

    /**
     * One SDK interstitial is reused for every fetch and display. Its app id is set once, in the
     * constructor.
     */
    private MMInterstitial mInterstitial;
    private Activity mActivity;

    /**
     * Reported as the ad kind in the shown, hidden and display-failure callbacks, which fits
     * supportsNonOverlay returning true.
     */
    private IntersititialAdKind mLastRequestedInterstitialType = IntersititialAdKind.NonOverlay;

    /**
     * Written by showInterstitial and read later by the display-failure and overlay-launched
     * callbacks. Those callbacks therefore report the placement of the latest show call.
     */
    private String mLastInterstitialPlacement;

    /**
     * Set by the request callbacks and cleared when the overlay launches. hasCachedInterstitial is
     * true only from a completed fetch, or a code 17 failure, until the next display.
     */
    private boolean hasCached = false;

    private static final String mId = "MillennialMedia";

    @Override
    public String getId() {
        return mId;
    }

    public MillennialMediaInterstitialAdapter(Activity activity, String appId) {
        mActivity = activity;

        // The SDK is initialised before the interstitial object is created from the same activity.
        MMSDK.initialize(mActivity);

        // More verbose SDK logging while our own logging is enabled
        if (L.isEnabled())
            MMLog.setLogLevel(3);
        else
            MMLog.setLogLevel(2);

        mInterstitial = new MMInterstitial(mActivity);
        mInterstitial.setApid(appId);
    }

    @Override
    public void showInterstitial(final String placement) {
        mLastInterstitialPlacement = placement;

        // The display runs later on the UI thread, so this method returns before any outcome is
        // known.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mInterstitial.display(true);
                }
                catch (MMException ex) {
                    if (L.isEnabled())
                        L.e(ex, "%s - Failed to display interstitial", "Ads_Management");

                    // Relies on mListener, which stays unassigned here until setListener has been
                    // called.
                    mListener.onInterstitialDisplayFailed(MillennialMediaInterstitialAdapter.this, mLastInterstitialPlacement, mLastRequestedInterstitialType);
                }
            }
        });
    }

    @Override
    public void cacheInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives through requestCompleted or requestFailed, not through a
                // return value.
                mInterstitial.fetch();
            }
        });
    }

    @Override
    public boolean hasCachedInterstitial() {
        return hasCached;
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
    public void setListener(final InterstitialListener listener) {
        mListener = listener;

        // Each call replaces the SDK listener. The callbacks use the listener passed to the latest
        // call.
        mInterstitial.setListener(new RequestListener() {

            @Override
            public void requestFailed(MMAd ad, MMException ex) {
                if (L.isEnabled())
                    L.e(ex, "MillennialMedia interstitial request failed");

                // Error code 17 means an ad is still loaded
                hasCached = (ex.getCode() == 17);
                // Any code other than 17 leaves the flag false before the failure is reported.
                listener.onInterstitialCachingFailed(MillennialMediaInterstitialAdapter.this, translateErrorCode(ex.getCode()));
            }

            @Override
            public void requestCompleted(MMAd ad) {
                if (L.isEnabled())
                    L.d("%s - MillennialMedia interstitial request completed", "Ads_Management");

                hasCached = true;
                listener.onInterstitialCachingComplete(MillennialMediaInterstitialAdapter.this);
            }

            @Override
            public void onSingleTap(MMAd ad) {
                // Not handled.
            }

            @Override
            public void MMAdOverlayClosed(MMAd ad) {
                if (L.isEnabled())
                    L.d("%s - MillennialMedia overlay closed", "Ads_Management");

                listener.onInterstitialHidden(MillennialMediaInterstitialAdapter.this, mLastRequestedInterstitialType, false);
            }

            @Override
            public void MMAdOverlayLaunched(MMAd ad) {
                if (L.isEnabled())
                    L.d("%s - MillennialMedia overlay launched", "Ads_Management");

                // Cleared on launch so an ad that has been shown is not reported as cached again.
                hasCached = false;
                listener.onInterstitialShown(MillennialMediaInterstitialAdapter.this, mLastInterstitialPlacement, mLastRequestedInterstitialType);
            }

            @Override
            public void MMAdRequestIsCaching(MMAd ad) {
                // Not handled.
            }

            // Maps SDK error codes to caching failure reasons
            private CacheFailureReason translateErrorCode(int errorCode) {
                int error;

                // For example, code 20 maps to NO_INVENTORY and code 5 falls to UNKNOWN.
                switch (errorCode)
                {
                    case 11: {
                        error = CacheFailureReason.NO_CONNECTION;
                        break;
                    }
                    case 14:
                    case 20:
                    case 22: {
                        error = CacheFailureReason.NO_INVENTORY;
                        break;
                    }
                    case 17: {
                        error = CacheFailureReason.ALREADY_CACHED;
                        break;
                    }
                    // Any code without its own case maps to UNKNOWN.
                    default: {
                        error = CacheFailureReason.UNKNOWN;
                        break;
                    }
                }

                // The chosen constant is wrapped in a new CacheFailureReason on every failure.
                return new CacheFailureReason(error);
            }
        });
    }
}
