package com.dalrodex.ads;

public interface BannerProvider extends BaseAdProvider {

	/**
	 * Makes banner placement active and show banner currently placed by ads provider (placement)
	 */
	void showBanner(String placement);

	/**
	 * Hides currently active banner
	 */
	void hideBanner();

	/**
	 * Cache banner with current placement
	 */
	void cacheBanner();

	boolean hasCachedBanner();
	
	void setListener(final BannerAdListener listener);

	/**
	 * Count of failed banner caching attempts kept per provider, readable and writable by the
	 * caller.
	 */
	int getBannerCacheFailCount();

	void setBannerCacheFailCount(int value);

	String getLastBannerPlacement();

	
}
