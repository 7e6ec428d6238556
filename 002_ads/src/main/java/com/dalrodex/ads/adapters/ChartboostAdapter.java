/*
 * Adapts the Chartboost SDK to the InterstitialProvider contract. The adapter forwards caching,
 * showing and cache checks to the wrapped Chartboost object. The nested ChartboostListener
 * receives SDK delegate callbacks and turns the interstitial ones into InterstitialListener calls.
 * The two share state: showInterstitial records the placement on the adapter, and the delegate
 * reads it back, with the static kind, whenever a show or click is reported. The delegate must be
 * given both a listener and the adapter through setAdapter before callbacks arrive, since it
 * dereferences both without checks. More-apps callbacks are only logged, ignored or answered
 * false.
 */
package com.dalrodex.ads.adapters;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.utils.L;

/**
 * {@link InterstitialProvider} implementation which wraps the {@link Chartboost}
 * SDK.
 *
 */
public class ChartboostAdapter implements InterstitialProvider {
    /**
     * Wrapped SDK instance. The constructor guarantees it is non-null and has a context, so the
     * forwarding methods call it without checks.
     */
    private Chartboost mChartboost;
    /**
     * Delegate whose listener is swapped by setListener. The constructor stores it unchecked, so a
     * null here makes setListener throw NullPointerException.
     */
    private ChartboostListener mChartboostListener;
    /**
     * Stored and returned only; nothing in the adapter increments it, so callers keep the count
     * through setInterstitialCacheFailCount.
     */
    private int mFailCount = 0;

    /**
     * Static, so one value is shared by all adapters and delegates. No code here reassigns it, so
     * every callback reports Overlay, which matches supportsOverlay returning true.
     */
    private static InterstitialAdEventListener.Kind mLastRequestedInterstitialType = InterstitialAdEventListener.Kind.Overlay;
    /**
     * Written by showInterstitial and read by the delegate's show and click callbacks. It stays
     * null until the first show, so events before that report a null placement.
     */
    public String mLastInterstitialPlacement;

    /**
     * ChartboostDelegate implementation which routes the interstitial-related callbacks
     * to the supplied {@link InterstitialListener} object.
     *
     */
    public static class ChartboostListener implements ChartboostDelegate {
        /**
         * Receiver of the translated callbacks, used without a null check. The no-args constructor
         * therefore needs setListener before any interstitial callback arrives.
         */
        private InterstitialListener mListener;
        /**
         * Adapter passed to every listener call and read for the last placement. Only setAdapter
         * assigns it.
         */
        private ChartboostAdapter mAdapter;

        /*
         * No-args constructor
         */
        public ChartboostListener() {
        }

        /**
         * Constructor
         *
         * @param listener
         *            Listener which will receive the interstitial callbacks.
         */
        public ChartboostListener(InterstitialListener listener) {
            // The adapter reference is still null after this constructor, so setAdapter must also
            // be called before callbacks arrive.
            this.mListener = listener;
        }

        public void setListener(InterstitialListener listener) {
            this.mListener = listener;
        }

        public void setAdapter(ChartboostAdapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public void didCacheInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didCacheInterstitial", "Ads_Management");
            }
            // The location argument is ignored; completion is reported for the adapter as a whole.
            mListener.onInterstitialCachingComplete(mAdapter);
        }

        @Override
        public void didCacheMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didCacheMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didClickInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didClickInterstitial", "Ads_Management");
            }

            // A click is reported, followed by the ad being hidden with wasClicked set
            mListener.onInterstitialClicked(mAdapter, mAdapter.mLastInterstitialPlacement, mLastRequestedInterstitialType);
            mListener.onInterstitialHidden(mAdapter, mLastRequestedInterstitialType, true);
        }

        @Override
        public void didClickMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didClickMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didCloseInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didCloseInterstitial", "Ads_Management");
            }

            // A plain close reports wasClicked false, unlike the click path, which reports true.
            mListener.onInterstitialHidden(mAdapter, mLastRequestedInterstitialType, false);
        }

        @Override
        public void didCloseMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didCloseMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didDismissInterstitial(String location) {
            // Only logged; hides are reported from the close and click callbacks instead.
            if (L.isEnabled()) {
                L.d("%s - didDismissInterstitial", "Ads_Management");
            }

        }

        @Override
        public void didDismissMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didDismissMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didShowInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didShowInterstitial", "Ads_Management");
            }

            // Like clicks, reports the placement stored by showInterstitial, not the location the
            // SDK gives.
            mListener.onInterstitialShown(mAdapter, mAdapter.mLastInterstitialPlacement, mLastRequestedInterstitialType);
        }

        @Override
        public void didShowMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didShowMoreApps", "Ads_Management");
            }

        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - shouldDisplayInterstitial", "Ads_Management");
            }
            // Always true, so the SDK is never told to hold back an interstitial at any location.
            return true;
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - shouldDisplayLoadingViewForMoreApps", "Ads_Management");
            }

            return false;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - shouldDisplayMoreApps", "Ads_Management");
            }
            return false;
        }

        /**
         * Interstitial requests are allowed for every location and in the first session, while
         * more-apps requests are refused.
         */
        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
            return true;
        }

        @Override
        public boolean shouldRequestMoreApps() {
            return false;
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError err) {
            if (L.isEnabled()) {
                L.e("%s - didFailToLoadInterstitial - Reason: %s", "Ads_Management", err);
            }
            // The SDK error is reduced to a CacheFailureReason; for example, NO_AD_FOUND arrives
            // at the listener as NO_INVENTORY.
            mListener.onInterstitialCachingFailed(mAdapter, translateErrorCode(err));
        }

        @Override
        public void didFailToLoadMoreApps(CBError.CBImpressionError err) {
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError err) {
            if (L.isEnabled()) {
                L.e("%s - didFailToLoadUrl - Reason: %s", "Ads_Management", err);
            }
        }

        @Override
        public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation ageConfirmation) {
            // Returning false means clicks are never paused for an age-gate confirmation.
            return false;
        }

        /**
         * NO_AD_FOUND gives NO_INVENTORY, INTERNET_UNAVAILABLE gives NO_CONNECTION, and every other
         * error gives UNKNOWN.
         */
        private CacheFailureReason translateErrorCode(CBError.CBImpressionError cbError) {
            // Starting from UNKNOWN lets every unmatched constant pass through the default branch
            // unchanged. A null error would make the enum switch throw NullPointerException.
            int error = CacheFailureReason.UNKNOWN;

            switch (cbError) {
            case NO_AD_FOUND:
                error = CacheFailureReason.NO_INVENTORY;
                break;

            case INTERNET_UNAVAILABLE:
                error = CacheFailureReason.NO_CONNECTION;
                break;

            default:
                break;
            }

            return new CacheFailureReason(error);
        }
    }

    /**
     * Constructor.
     *
     * @param chartboost
     *            {@link Chartboost} instance that will wrapped.
     * @param chartboostListener
     *            Delegate whose listener receives the interstitial callbacks.
     */
    public ChartboostAdapter(Chartboost chartboost, ChartboostListener chartboostListener) {
        // Fails fast, so later forwarding calls never meet a null SDK object or one without a
        // context.
        if (chartboost == null) {
            throw new IllegalArgumentException("chartboost cannot be null!");
        }
        if (chartboost.getContext() == null) {
            throw new IllegalArgumentException(
                    "The passed chartboost object must be initialized with the application context!");
        }

        this.mChartboost = chartboost;
        this.mChartboostListener = chartboostListener;
    }

    @Override
    public void showInterstitial(String placement) {
        // Stored before the SDK call so the show and click callbacks that follow can report this
        // placement.
        mLastInterstitialPlacement = placement;
        // The SDK call takes no placement; the placement lives only in the adapter field.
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
        boolean hasCached = mChartboost.hasCachedInterstitial();

        if (L.isEnabled()) {
            L.d("%s - Chartboost interstitial cached: %b", "Ads_Management", hasCached);
        }

        return hasCached;
    }

    @Override
    public void setListener(InterstitialListener listener) {
        // Rejected here because the delegate would otherwise fail later, inside an SDK callback,
        // when it calls the listener.
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }

        mChartboostListener.setListener(listener);
    }

    @Override
    public boolean supportsOverlay() {
        // Overlay only, matching the static Overlay kind that the delegate reports.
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
    public void setInterstitialCacheFailCount(int count) {
        this.mFailCount = count;
    }

}
