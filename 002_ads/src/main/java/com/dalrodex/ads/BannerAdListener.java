package com.dalrodex.ads;

/**
 * Listener for Banner Ad events.
 *
 */
public interface BannerAdListener {

	/**
	 * Called when caching of a banner ended successfully.
	 * 
	 * @param provider The provider that handled the ad.
	 */
	public void onBannerAdCachingComplete(BannerProvider provider);

	/**
	 * Called when caching of a banner could not finish successfully.
	 * 
	 * @param provider The provider that attempted caching the ad.
	 * @param reason The reason caching the banner failed.
	 */
	public void onBannerAdCachingFailed(BannerProvider provider, CacheFailureReason reason);

	/**
	 * Called when the user clicked on a banner.
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The placement the banner was shown at, if such exists.
	 */
	public void onBannerAdClicked(BannerProvider provider, String placementId);
}
