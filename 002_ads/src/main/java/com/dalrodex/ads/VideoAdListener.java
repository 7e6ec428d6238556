package com.dalrodex.ads;

/**
 * Listener for Video Ad events.
 *
 */
public interface VideoAdListener {

	/**
	 * Called when and video ad finished showing successfully.
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onVideoShowCompleted(VideoAdProvider provider, String placementId);
	
	/**
	 * Called when and video ad finished showing unsuccessfully;
	 * i.e. the user skipped the ad or stopped at midway through.
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onVideoShowSkipped(VideoAdProvider provider, String placementId);
	
	/**
	 * Called when and video ad finished showing unsuccessfully;
	 * i.e. elhad failure is shown immediately after the initial frames, failure, user tap etc.
	 * This will not be called for when network errors occurred (e.g. ad cached web resources that
	 * could not be downloaded).
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onVideoShowFailed(VideoAdProvider provider, String placementId);
	
	/**
	 * Called when caching of a video ad ended successfully.
	 * 
	 * @param provider The provider that handled the ad.
	 */
	public void onVideoCachingCompleted(VideoAdProvider provider);
	
	/**
	 * Called when caching of a video ad could not finish successfully.
	 * 
	 * @param provider The provider that did attempted caching the ad.
	 * @param reason The reason caching the video ad failed.
	 */
	public void onVideoCachingFailed(VideoAdProvider provider, CacheFailureReason reason);
	
	/**
	 * Called when the user interacted with an video ad (e.g. tapped on it).
	 * 
	 * @param provider The provider that handled the ad.
	 * @param placementId The provider specific placement ID for the ad, if such exists.
	 */
	public void onVideoClicked(VideoAdProvider provider, String placementId);
}
