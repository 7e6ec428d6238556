package com.dalrodex.ads;

/**
 * An interface for delivering events from different Video ad providers. 
 * 
 *
 */
public interface VideoAdEventListener {
	/**
	 * Whether the video that ended was incentivised.
	 */
	enum Kind {
		NonIncentivised,
		Incentivised,
	}
	
	/**
	 * The three ways a video can end, as passed to onEnded; there is no state for a click.
	 */
	enum State {
		// video was played all the way through.
		Completed, 
		// video was shown and ended before it completed; the user
		// skipped the ad or stopped at midway through.
		Skipped, 
		// video was shown and ended uncompleted due to failure
		Failed,
	}
	
	/**
	 * Triggered when video completed, was skipped by the user, or failed uncompleted due to failure.
	 * @param state the End State of the video
	 * @param kind the {@link Kind} of the video that was shown
	 */
	public void onEnded(State state, Kind kind);
}
