/*
 * Adapts the shared Chartboost SDK instance to the app's InterstitialProvider and activity
 * lifecycle interfaces. The constructor registers a ChartboostListener delegate with the SDK. That
 * delegate turns SDK callbacks into InterstitialListener events, reading the placement stored by
 * showInterstitial and the static interstitial kind from the adapter. Caching, showing and cache
 * checks go straight to the SDK, while onStart, onStop and onBackPressed forward the host
 * activity's lifecycle. setListener must be called before the SDK raises interstitial callbacks,
 * because the delegate calls its listener without a null check.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

public class ChartboostAdapter implements InterstitialProvider, ActivityLifeCycle {

    /**
     * Bridges Chartboost delegate callbacks to one InterstitialListener on behalf of one adapter.
     * Both fields are filled after construction: the adapter by the ChartboostAdapter constructor
     * and the listener through ChartboostAdapter.setListener. Interstitial callbacks forward
     * events, More Apps callbacks only log, and the should methods allow interstitials and refuse
     * More Apps.
     */
    public static class ChartboostListener implements ChartboostDelegate {

        private InterstitialListener mListener;
        private ChartboostAdapter mAdapter;

        /**
         * Leaves both listener and adapter null; the adapter constructor fills them in afterwards.
         */
        public ChartboostListener() {

        }

        /**
         * Sets only the listener, so setAdapter is still needed before show or click callbacks,
         * which read the adapter's placement.
         */
        public ChartboostListener(final InterstitialListener listener) {
            mListener = listener;
        }

        public void setListener(final InterstitialListener listener) {
            mListener = listener;
        }

        public void setAdapter(final ChartboostAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean shouldDisplayInterstitial(final String location) {

            if (L.isEnabled()) {
                L.d("%s - shouldDisplayInterstitial", "Ads_Management");
            }
            // Returning true lets an interstitial display at any location.
            return true;
        }

        @Override
        public void didDismissInterstitial(final String location) {

            if (L.isEnabled()) {
                L.d("%s - didDismissInterstitial", "Ads_Management");
            }
        }

        @Override
        public void didCloseInterstitial(final String location) {

            if (L.isEnabled()) {
                L.d("%s - didCloseInterstitial", "Ads_Management");
            }

            // A close without a click reports hidden with false as the last argument. The kind
            // comes from the outer class's static field.
            mListener.onInterstitialHidden(mAdapter, mLastRequestedInterstitialType, false);
        }

        @Override
        public void didClickInterstitial(final String location) {

            if (L.isEnabled()) {
                L.d("%s - didClickInterstitial", "Ads_Management");
            }

            // The click is reported before hidden, so the listener sees the click first. Hidden
            // gets true here, unlike in didCloseInterstitial.
            mListener.onInterstitialClicked(mAdapter, mAdapter.mLastInterstitialPlacement, mLastRequestedInterstitialType);
            mListener.onInterstitialHidden(mAdapter, mLastRequestedInterstitialType, true);
        }

        @Override
        public void didShowInterstitial(final String location) {

            if (L.isEnabled()) {
                L.d("%s - didShowInterstitial", "Ads_Management");
            }

            // Like the click, reports the adapter's placement, not the location Chartboost passes.
            mListener.onInterstitialShown(mAdapter, mAdapter.mLastInterstitialPlacement, mLastRequestedInterstitialType);
        }

        @Override
        public void didCacheInterstitial(final String location) {

            if (L.isEnabled()) {
                L.d("%s - didCacheInterstitial", "Ads_Management");
            }

            // The location is dropped; the listener learns only which adapter finished caching.
            mListener.onInterstitialCachingComplete(mAdapter);
        }

        @Override
        public void didFailToLoadInterstitial(final String location,
                final CBError.CBImpressionError error) {

            if (L.isEnabled()) {
                L.e("%s - didFailToLoadInterstitial - Reason: %s", "Ads_Management", error);
            }

            // Only the adapter and the translated reason reach the listener; the location is not
            // passed on.
            mListener.onInterstitialCachingFailed(mAdapter, translateErrorCode(error));
        }

        /**
         * Maps NO_AD_FOUND to NO_INVENTORY and INTERNET_UNAVAILABLE to NO_CONNECTION. Every other
         * error maps to UNKNOWN.
         */
        private CacheFailureReason translateErrorCode(final CBError.CBImpressionError error) {

            int reason = CacheFailureReason.UNKNOWN;

            switch (error) {

            case NO_AD_FOUND:

                reason = CacheFailureReason.NO_INVENTORY;
                break;

            case INTERNET_UNAVAILABLE:

                reason = CacheFailureReason.NO_CONNECTION;
                break;

            default:

                reason = CacheFailureReason.UNKNOWN;
                break;
            }

            return new CacheFailureReason(reason);
        }

        @Override
        public void didDismissMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - didDismissMoreApps", "Ads_Management");
            }
        }

        @Override
        public void didCloseMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - didCloseMoreApps", "Ads_Management");
            }
        }

        @Override
        public void didClickMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - didClickMoreApps", "Ads_Management");
            }
        }

        @Override
        public void didShowMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - didShowMoreApps", "Ads_Management");
            }
        }

        @Override
        public boolean shouldDisplayMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - shouldDisplayMoreApps", "Ads_Management");
            }
            // More Apps is never displayed, and its loading view is never shown either.
            return false;
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - shouldDisplayLoadingViewForMoreApps", "Ads_Management");
            }
            return false;
        }

        /**
         * More Apps load failures are neither logged nor forwarded, unlike the interstitial
         * failure path.
         */
        @Override
        public void didFailToLoadMoreApps(final CBError.CBImpressionError error) {

        }

        @Override
        public void didCacheMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - didCacheMoreApps", "Ads_Management");
            }
        }

        @Override
        public boolean shouldRequestMoreApps() {

            // More Apps content is never requested, which matches the other More Apps callbacks
            // doing nothing but logging.
            return false;
        }

        @Override
        public boolean shouldRequestInterstitial(final String location) {

            // Interstitials are requested for every location, and the next method allows them in
            // the first session too.
            return true;
        }

        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {

            return true;
        }

        @Override
        public boolean shouldPauseClickForConfirmation(
                final Chartboost.CBAgeGateConfirmation onAgeGateConfirmation) {

            // Returning false means clicks are not paused for age-gate confirmation.
            return false;
        }

        @Override
        public void didFailToRecordClick(final String uri, final CBError.CBClickError error) {

            if (L.isEnabled()) {
                // A click failure is only logged, under the label didFailToLoadUrl, and nothing
                // reaches the listener.
                L.e("%s - didFailToLoadUrl - Reason: %s", "Ads_Management", error);
            }
        }
    }

    /**
     * Static, so every adapter shares it and the nested listener reads it directly. No code in
     * this class reassigns it, so each event reports Overlay, which matches supportsOverlay
     * returning true.
     */
    private static IntersititialAdKind mLastRequestedInterstitialType = IntersititialAdKind.Overlay;
    /**
     * Held for the caller. Only setInterstitialCacheFailCount changes it; the adapter does not
     * increment it when caching fails.
     */
    private int mFailCount = 0;
    private ChartboostListener mChartboostListener;
    private Chartboost mChartboost;
    private Activity mActivity;
    /**
     * Public so the nested listener can read it. It is null until the first showInterstitial call.
     */
    public String mLastInterstitialPlacement;

    public ChartboostAdapter(final Activity activity, final String appId, final String appSignature) {

        mActivity = activity;

        // Initialize shared Chartboost instance
        mChartboost = Chartboost.sharedChartboost();

        // The delegate is built and linked to this adapter before onCreate, so the SDK receives a
        // delegate that can already name its adapter.
        mChartboostListener = new ChartboostListener();
        mChartboostListener.setAdapter(this);
        // Notify chartboost on activity creation
        mChartboost.onCreate(activity, appId, appSignature, mChartboostListener);

        // Checked after onCreate, so construction fails rather than returning an adapter whose SDK
        // has no context.
        if (mChartboost.getContext() == null) {
            throw new IllegalArgumentException(
                    "The passed chartboost object must be initialized with the application context!");
        }
    }

    @Override
    public void showInterstitial(final String placement) {

        // Stored before the SDK call because the show and click callbacks report this field as the
        // placement. The SDK call itself takes no location.
        mLastInterstitialPlacement = placement;
        mChartboost.showInterstitial();
    }

    @Override
    public void cacheInterstitial() {

        if (L.isEnabled()) {
            L.d("%s - Caching a Chartboost interstitial", "Ads_Management");
        }

        mChartboost.cacheInterstitial();
    }

    @Override
    public boolean hasCachedInterstitial() {

        // The answer comes straight from the SDK; the adapter keeps no cache state of its own.
        boolean cached = mChartboost.hasCachedInterstitial();

        if (L.isEnabled()) {
            L.d("%s - Chartboost interstitial cached: %b", "Ads_Management", cached);
        }

        return cached;
    }

    @Override
    public void setListener(final InterstitialListener listener) {

        // Rejecting null here means the delegate never receives a null listener through this path.
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }

        mChartboostListener.setListener(listener);
    }

    @Override
    public boolean supportsOverlay() {

        return true;
    }

    @Override
    public boolean supportsNonOverlay() {

        return false;
    }

    @Override
    public String getId() {

        return "Chartboost";
    }

    @Override
    public int getInterstitialCacheFailCount() {
        return mFailCount;
    }

    @Override
    public void setInterstitialCacheFailCount(final int count) {
        mFailCount = count;
    }

    /**
     * Nothing to do here, because the SDK's onCreate already ran in the constructor.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) throws Exception {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

        // The SDK is told the activity started before the session is started.
        mChartboost.onStart(mActivity);
        mChartboost.startSession();
    }

    @Override
    public void onStop() {

        // Mirrors onStart, but no call is made to end the session.
        mChartboost.onStop(mActivity);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    @Override
    public void onNewIntent(final Intent intent) {

    }

    @Override
    public void onBackPressed() {

        // The back press goes to the SDK, and this method reports nothing back to its caller.
        mChartboost.onBackPressed();
    }

}
