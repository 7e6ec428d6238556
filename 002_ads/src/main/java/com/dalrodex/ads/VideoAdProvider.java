package com.dalrodex.ads;

/**
 * An interface for ad providers supporting video ads.
 * 
 *
 */
public interface VideoAdProvider extends BaseAdProvider {

	/**
	 * Shows a previously cached video ad which was fetched by Dalrodex.
	 * @param placement empty string placeholder.
	 * @return Whether ad was shown successfully.
	 */
	public boolean showVideoAd(String placement);
	
	/**
	 * Caches a video ad for later use.
	 */
	public void cacheVideoAd();

	/**
	 * Returns whether this provider has a previously-cached video ad.
	 * 
	 * @return true if a video ad exists.
	 */
	public boolean hasCachedVideoAd();
	
	/**
	 * Sets a video ad event listener on the provider.
	 * 
	 * @param listener The listener for video ad events.
	 */
	public void setListener(VideoAdListener listener);

	/**
	 * Gets the count of fail attempts of fetching video ad
	 *
	 * @return The fail count.
     */
	int getVideoCacheFailCount();

	/**
	 * Sets the count of fail attempts of fetching video ad
	 *
	 * @param failCount The fail count.
     */
	void setVideoCacheFailCount(int failCount);
}
