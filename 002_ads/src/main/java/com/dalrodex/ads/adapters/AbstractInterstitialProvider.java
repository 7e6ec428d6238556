/*
 * Base for interstitial providers that holds the registered InterstitialListener and a count of
 * failed cache attempts for subclasses. mListener starts as a listener whose callbacks do nothing,
 * so subclasses can report events before any setListener call. setListener replaces that listener.
 * The fail count changes only through its setter.
 */
package com.dalrodex.ads.adapters;

import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.ads.InterstitialProvider;

public abstract class AbstractInterstitialProvider implements InterstitialProvider {
	
	/**
	 * Stored only. Callers of the getter and setter decide when to raise or reset it.
	 */
	private int mFailCount = 0;

	/**
	 * Subclasses call mListener directly, so this default keeps early callbacks from needing null
	 * checks.
	 */
	protected InterstitialListener mListener = new InterstitialListener()
	{
		@Override
		public void onInterstitialCachingComplete(InterstitialProvider sender) { }
		
		@Override
		public void onInterstitialCachingFailed(InterstitialProvider sender,CacheFailureReason reason) { }
		
		@Override
		public void onInterstitialShown(InterstitialProvider sender, String placement, InterstitialAdEventListener.Kind kind) { }
		
		@Override
		public void onInterstitialHidden(InterstitialProvider sender, InterstitialAdEventListener.Kind kind, boolean wasClicked) { }
		
		@Override
		public void onInterstitialClicked(InterstitialProvider sender, String placement, InterstitialAdEventListener.Kind kind) { }

		@Override
		public void onInterstitialDisplayFailed(InterstitialProvider sender,
				String placement, InterstitialAdEventListener.Kind kind) { }
	};
	
	@Override
	public void setListener(InterstitialListener listener)
	{
		// A null argument is stored as given and replaces the default.
		mListener = listener;
	}

    @Override
    public int getInterstitialCacheFailCount() {
        return mFailCount;
    }

	@Override
	public void setInterstitialCacheFailCount(int count) {
		mFailCount = count;
	}

}
