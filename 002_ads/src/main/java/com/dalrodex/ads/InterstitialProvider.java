package com.dalrodex.ads;

/**
 * An interface for ad providers supporting interstitial ads.
 * 
 *
 */
public interface InterstitialProvider extends BaseAdProvider {

	/**
	 * Shows a previously cached interstitial ad.
	 * @param placement The placement for the ad.
	 */
	public void showInterstitial(String placement);
	
	/**
	 * Caches an interstitial ad for later use.
	 */
	public void cacheInterstitial();

	/**
	 * Returns whether this provider has a previously-cached interstitial ad.
	 * 
	 * @return true if interstitial exists.
	 */
	public boolean hasCachedInterstitial();
	
	/**
	 * Sets an interstitial event listener on the provider.
	 * @param listener The listener for interstitial events.
	 */
	public void setListener(InterstitialListener listener);
	
	/**
	 * Whether this provider supports overlay interstitials.
	 */
	public boolean supportsOverlay();
	
	/**
	 * Whether this provider supports non-overlay interstitials.
	 */
	public boolean supportsNonOverlay();

	/**
	 * Gets the count of fail attempts of fetching interstitial
	 *
	 * @return The fail count.
	 */
	int getInterstitialCacheFailCount();

	/**
	 * Sets the count of fail attempts of fetching interstitial
	 *
	 * @param failCount The fail count.
	 */
	void setInterstitialCacheFailCount(int failCount);
}
