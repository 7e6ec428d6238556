// Stand-in for the Chartboost SDK's delegate: the callbacks and questions the SDK puts to the app.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * The Chartboost stub calls only didCacheInterstitial, shouldDisplayInterstitial,
 * didShowInterstitial and didCloseInterstitial, each with location "Default".
 */
public interface ChartboostDelegate {

    void didCacheInterstitial(String location);

    void didCacheMoreApps();

    void didClickInterstitial(String location);

    void didClickMoreApps();

    void didCloseInterstitial(String location);

    void didCloseMoreApps();

    void didDismissInterstitial(String location);

    void didDismissMoreApps();

    void didShowInterstitial(String location);

    void didShowMoreApps();

    boolean shouldDisplayInterstitial(String location);

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldDisplayMoreApps();

    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldRequestMoreApps();

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    void didFailToLoadMoreApps(CBError.CBImpressionError error);

    void didFailToRecordClick(String uri, CBError.CBClickError error);

    boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation ageConfirmation);
}
