package com.dalrodex.ads;

import android.app.Activity;

/**
 * The lifecycle used when no AdsLifeCycleFactoryImpl is built in: the ads are set up as usual, but
 * the ready manager is handed to no one.
 */
public class DoNothingAdsLifeCycle extends AdsLifeCycle {

	public DoNothingAdsLifeCycle(Activity activity) {
		super(activity);
	}

	@Override
	protected void onAdsManagerReady(AdManager adManager) {
	}
}
