/*
 * Extends AdManager to record, in call order, each call the static ad methods make, as short
 * strings such as "show true false" or "align bottomRight", so a test can compare the whole list.
 * Every cache query and every video show answers true.
 */
package com.dalrodex.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the static ads methods ask of the manager.
 */
public class RecordingAdManager extends AdManager {

	public final List<String> calls = new ArrayList<String>();

	public RecordingAdManager() {
		super(null);
	}

	@Override
	public void showInterstitial(boolean supportNonOverlays, boolean supportOverlays, String placement) {
		calls.add("show " + supportNonOverlays + " " + supportOverlays);
	}

	@Override
	public boolean hasCachedInterstitial(boolean supportNonOverlays, boolean supportOverlays) {
		calls.add("has " + supportNonOverlays + " " + supportOverlays);
		return true;
	}

	@Override
	public boolean showVideoAd(String placement) {
		calls.add("video");
		return true;
	}

	@Override
	public boolean showIncentivisedVideoAd(String placement) {
		calls.add("incentivised video");
		return true;
	}

	@Override
	public void setBannerAlignment(BannerAlignment alignment) {
		calls.add("align " + alignment);
	}
}
