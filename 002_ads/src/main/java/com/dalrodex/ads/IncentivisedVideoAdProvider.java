package com.dalrodex.ads;

/**
 * An interface for ad providers supporting incentivised video ads.
 *
 */
public interface IncentivisedVideoAdProvider extends BaseAdProvider {

	/**
	 * Shows a previously cached incentivised video ad.
	 * If the video was previously cache by Dalrodex, then a placement
	 * was already given, otherwise, an empty one should be given.
	 * 
	 * @param placement The placement for the ad.
	 * @return Whether ad was shown successfully.
	 */
	public boolean showIncentivisedVideoAd(String placement);
	
	/**
	 * Caches an incentivised video ad for later use.
	 */
	public void cacheIncentivisedVideoAd();

	/**
	 * Returns whether this provider has a previously-cached incentivised video ad.
	 * 
	 * @return true if an incentivised video ad exists.
	 */
	public boolean hasCachedIncentivisedVideoAd();
	
	/**
	 * Sets an incentivised video ad event listener on the provider.
	 * 
	 * @param listener The listener for incentivised video ad events.
	 */
	public void setListener(IncentivisedVideoAdListener listener);

	/**
	 * Gets the count of fail attempts of fetching incentivised video ad
     *
	 * @return The fail count.
     */
	int getIncentivisedVideoCacheFailCount();

	/**
	 * Sets the count of fail attempts of fetching incentivised video ad
     *
	 * @param failCount The fail count.
     */
	void setIncentivisedVideoCacheFailCount(int failCount);
}
