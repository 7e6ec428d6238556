package com.dalrodex.ads;

/**
 * Listener for Incentivised Video Ad events.
 *
 */
public interface IncentivisedVideoAdListener {

	/**
	 * Called when and incentivised video ad finished showing successfully.
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onIncentivisedVideoShowCompleted(IncentivisedVideoAdProvider provider, String placementId);
	
	/**
	 * Called when and incentivised video ad finished showing unsuccessfully;
	 * i.e. the user skipped the ad or stopped at midway through.
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onIncentivisedVideoShowSkipped(IncentivisedVideoAdProvider provider, String placementId);
	
	/**
	 * Called when and incentivised video ad finished showing unsuccessfully;
	 * i.e. elhad failure is shown immediately after the initial frames, failure, user tap etc.
	 * This will not be called for when network errors occurred (e.g. ad cached web resources that
	 * could not be downloaded).
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onIncentivisedVideoShowFailed(IncentivisedVideoAdProvider provider, String placementId);
	
	/**
	 * Called when caching of an incentivised video ad ended successfully.
	 * 
	 * @param provider The provider that handled the ad.
	 */
	public void onIncentivisedVideoCachingCompleted(IncentivisedVideoAdProvider provider);
	
	/**
	 * Called when caching of an incentivised video ad could not finish successfully.
	 * 
	 * @param provider The provider that did attempted caching the ad.
	 * @param reason The reason caching the video ad failed.
	 */
	public void onIncentivisedVideoCachingFailed(IncentivisedVideoAdProvider provider, CacheFailureReason reason);
	
	/**
	 * Called when the user interacted with an incentivised video ad (e.g. tapped on it).
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onIncentivisedVideoClicked(IncentivisedVideoAdProvider provider, String placementId);
}
