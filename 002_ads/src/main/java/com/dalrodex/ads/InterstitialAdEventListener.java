package com.dalrodex.ads;

/**
 * An interface for delivering events from different Interstitial ad providers. 
 * 
 *
 */
public interface InterstitialAdEventListener {
	/**
	 * The interstitial kind an event refers to; Both marks events that apply regardless of kind.
	 */
	enum Kind {
		Overlay,
		NonOverlay,
		// event that is independent of the interstitial's kind
		Both,
	}
	
	/**
	 * There is no completed state: onEnded reports only failure, skip or click, so a normal finish
	 * has no State value.
	 */
	enum State {
		// interstitial was shown and was ended before it completed or due to an error; 
		// i.e. the user skipped the ad or stopped at midway through/ elhad failure is shown
		// immediate after the initial frames, failure, user tap, etc.
		Failure, 
		// interstitial was shown and ended before it completed; the user
		// skipped the ad or stopped at midway through.
		Skipped, 
		// interstitial was shown and was clicked by the user.
		Clicked, 
	}
	
	/**
	 * Triggered upon showing the interstitial.
	 * @param kind the {@link Kind} of the Interstitial that was shown
	 */
	public void onShown(Kind kind);
	
	/**
	 * Triggered when the interstitial was ended before it completed or due to an error; 
	 * or when the user interacted with the Interstitial (e.g. clicked on it). Also triggered when the interstitial was ended before 
	 * it completed; the user skipped the ad or stopped at midway through.
	 * @param state state of the Interstitial
	 * @param kind the {@link Kind} of the Interstitial that was shown
	 */
	public void onEnded(State state, Kind kind);
}
