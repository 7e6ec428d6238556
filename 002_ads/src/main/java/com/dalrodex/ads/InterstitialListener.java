package com.dalrodex.ads;

/**
 * Listener for Interstitial Ad events.
 *
 */
public interface InterstitialListener
{
    /**
     * Called when caching of an interstitial ad ended successfully.
     *
     * @param provider The provider that handled the ad.
     */
    public void onInterstitialCachingComplete(InterstitialProvider provider);

    /**
     * Called when caching of an interstitial ad could not finish successfully.
     *
     * @param provider The provider that did attempted caching the ad.
     * @param reason The reason caching the interstitial failed.
     */
    public void onInterstitialCachingFailed(InterstitialProvider provider, CacheFailureReason reason);

    /**
     * When the ad was started.
     *
     * @param provider The provider that handled the ad.
     * @param placementId The provider specific placement ID for the ad, if such exists.
     * @param kind The kind of the interstitial ad.
     */
    public void onInterstitialShown(InterstitialProvider provider, String placementId, InterstitialAdEventListener.Kind kind);

    /**
     * When the ad was hidden.
     *
     * @param provider The provider that handled the ad.
     * @param kind The kind of the interstitial ad.
     * @param finishedSuccessfully True in case the ad hid successfully, without any user interaction.
     */
    public void onInterstitialHidden(InterstitialProvider provider, InterstitialAdEventListener.Kind kind, boolean finishedSuccessfully);

    /**
     * When the user clicked on the ad.
     *
     * @param provider The provider that handled the ad.
     * @param placementId The provider specific placement ID for the ad, if such exists.
     * @param kind The kind of the interstitial ad.
     */
    public void onInterstitialClicked(InterstitialProvider provider, String placementId, InterstitialAdEventListener.Kind kind);

    /**
     * When the ad was unable to be shown.
     *
     * @param provider The provider that handled the ad.
     * @param placementId The provider specific placement ID for the ad, if such exists.
     * @param kind The kind of the interstitial ad.
     */
    public void onInterstitialDisplayFailed(InterstitialProvider provider, String placementId, InterstitialAdEventListener.Kind kind);
}
