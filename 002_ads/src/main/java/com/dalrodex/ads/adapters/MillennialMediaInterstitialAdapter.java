/*
 * Adapts a MillennialMedia MMInterstitial to the interstitial provider contract built on
 * AbstractInterstitialProvider. Caching and display are posted to the activity's UI thread. Their
 * outcomes come back through the RequestListener that setListener installs, which translates them
 * into InterstitialListener calls. The hasCached flag is the adapter's own record of availability:
 * it is set by a completed request or by error code 17, and cleared by other failures and when the
 * overlay launches. setListener should run before caching, since only the listener it installs
 * reports results and updates hasCached.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.utils.L;

public class MillennialMediaInterstitialAdapter extends AbstractInterstitialProvider {
    private MMInterstitial mInterstitial;
    private Activity mActivity;
    /**
     * Set by showInterstitial and read by the display-failure and overlay-launched paths.
     */
    private String mLastInterstitialPlacement;
    /**
     * Never reassigned, so every event reports NonOverlay, matching supportsNonOverlay returning
     * true.
     */
    private InterstitialAdEventListener.Kind mLastRequestedInterstitialType = InterstitialAdEventListener.Kind.NonOverlay;
    /**
     * Changed only by the RequestListener callbacks; hasCachedInterstitial returns it without
     * asking the SDK.
     */
    private boolean hasCached = false;
    private static final String mId = "MillennialMedia";

    public MillennialMediaInterstitialAdapter(Activity activity, MMInterstitial interstitial) {
        this.mActivity = activity;
        this.mInterstitial = interstitial;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void showInterstitial(String placement) {
        // Stored before posting so that the runnable and the later overlay callbacks see this
        // placement.
        mLastInterstitialPlacement = placement;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // display(true) can throw MMException. That failure is reported through the
                    // inherited listener instead of being rethrown.
                    mInterstitial.display(true);
                }
                catch (MMException e) {
                    if (L.isEnabled()) {
                        L.e(e, "%s - Failed to display interstitial", "Ads_Management");
                    }
                    mListener
                            .onInterstitialDisplayFailed(MillennialMediaInterstitialAdapter.this, mLastInterstitialPlacement,
                                    mLastRequestedInterstitialType);
                }

            }
        });

    }

    @Override
    public void cacheInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result arrives later through requestCompleted or requestFailed.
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
        // The inherited field is set too, because showInterstitial's failure path uses it rather
        // than the listener captured below.
        this.mListener = listener;
        // Each call replaces the SDK listener, and its callbacks use the final parameter captured
        // here.
        mInterstitial.setListener(new RequestListener() {
            @Override
            public void requestFailed(MMAd ad, MMException exception) {
                if (L.isEnabled()) {
                    L.e(exception, "MillennialMedia interstitial request failed");
                }
                // Error code 17 still leaves an ad available
                hasCached = (exception.getCode() == 17) ? true : false;
                // The failure is reported even when code 17 has just set hasCached to true.
                listener.onInterstitialCachingFailed(MillennialMediaInterstitialAdapter.this, translateErrorCode(exception
                        .getCode()));
            }

            @Override
            public void requestCompleted(MMAd ad) {
                if (L.isEnabled()) {
                    L.d("%s - MillennialMedia interstitial request completed", "Ads_Management");
                }
                // A completed fetch marks an ad as available until the overlay launches or a later
                // request fails.
                hasCached = true;
                listener.onInterstitialCachingComplete(MillennialMediaInterstitialAdapter.this);
            }

            @Override
            public void onSingleTap(MMAd ad) {

            }

            @Override
            public void MMAdRequestIsCaching(MMAd ad) {

            }

            @Override
            public void MMAdOverlayLaunched(MMAd ad) {
                if (L.isEnabled()) {
                    L.d("%s - MillennialMedia overlay launched", "Ads_Management");
                }
                // Cleared on launch, so hasCachedInterstitial returns false until a later request
                // completes or fails with 17.
                hasCached = false;
                listener.onInterstitialShown(MillennialMediaInterstitialAdapter.this, mLastInterstitialPlacement,
                        mLastRequestedInterstitialType);
            }

            @Override
            public void MMAdOverlayClosed(MMAd ad) {
                if (L.isEnabled()) {
                    L.d("%s - MillennialMedia overlay closed", "Ads_Management");
                }
                // onInterstitialHidden is always called with 'wasClicked' set to false.
                listener.onInterstitialHidden(MillennialMediaInterstitialAdapter.this, mLastRequestedInterstitialType, false);
            }

            /**
             * Translate MillennialMedia error codes to mutual Ads MS error codes.
             */
            private CacheFailureReason translateErrorCode(int errorCode) {
                // 11 gives NO_CONNECTION; 14, 20 and 22 give NO_INVENTORY; 17 gives ALREADY_CACHED; any
                // other code gives UNKNOWN.
                int errorValue = CacheFailureReason.UNKNOWN;

                switch (errorCode) {
                case 11:
                    errorValue = CacheFailureReason.NO_CONNECTION;
                    break;

                case 14:
                case 20:
                case 22:
                    errorValue = CacheFailureReason.NO_INVENTORY;
                    break;

                // For example, code 17 sets hasCached true and reports ALREADY_CACHED, so the
                // caller sees a failure while hasCachedInterstitial still returns true.
                case 17:
                    errorValue = CacheFailureReason.ALREADY_CACHED;
                    break;

                default:
                    break;
                }

                return new CacheFailureReason(errorValue);
            }

        });
    }

}
