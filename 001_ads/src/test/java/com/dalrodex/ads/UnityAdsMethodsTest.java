/*
 * Drives UnityAdsMethods' static entry points with game-side names and checks what reaches the
 * manager through RecordingAdManager's call log. It then checks the case with no manager set,
 * first with the application's default flags and then with the app marked debuggable.
 */
package com.dalrodex.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How UnityAdsMethods maps the game's kind and alignment names onto the manager, and what it does
 * before it has one.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsMethodsTest {

	@Before
	public void setUp() throws Exception {
		// The second test expects no manager at its start, though the first test sets one.
		TestSupport.start(UnityAdsMethods.class);
	}

	@Test
	public void kindAndAlignmentNamesMapOntoTheManager() {
		RecordingAdManager manager = new RecordingAdManager();
		UnityAdsMethods.setAdManager(manager);
		// Each kind records a show entry, then a has entry.
		for (String kind : asList("Overlay", "NonOverlay", "Both")) {
			UnityAdsMethods.displayInterstitialAd(kind, null);
			UnityAdsMethods.hasInterstitialInCache(kind);
		}
		UnityAdsMethods.displayVideoAd("NonIncentivised", null);
		UnityAdsMethods.displayVideoAd("Incentivised", null);
		UnityAdsMethods.displayBannerAd("topRight", null);
		// The two booleans follow the kind: Overlay records false true, NonOverlay true false and
		// Both true true, and the video names pick the plain or the incentivised call.
		assertEquals(asList("show false true", "has false true", "show true false", "has true false", "show true true",
				"has true true", "video", "incentivised video", "align topRight"), manager.calls);

		try {
			// An alignment name that the mapping does not know must fail with
			// IllegalArgumentException rather than be passed on.
			UnityAdsMethods.displayBannerAd("middle", null);
			fail("An unknown alignment must throw");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void withoutAManagerADebuggableAppThrowsAndOtherwiseNothingHappens() {
		// With no manager and no debuggable flag, every call returns quietly and every query
		// answers false.
		UnityAdsMethods.displayInterstitialAd("Overlay", null);
		UnityAdsMethods.displayVideoAd("Incentivised", null);
		UnityAdsMethods.displayBannerAd("topLeft", null);
		UnityAdsMethods.hideBannerAd();
		assertFalse(UnityAdsMethods.hasInterstitialInCache("Overlay"));
		assertFalse(UnityAdsMethods.onBackPressed());
		assertFalse(UnityAdsMethods.isBannerShown());

		// Setting FLAG_DEBUGGABLE on the shared application info turns the same missing-manager
		// call into an exception.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		try {
			UnityAdsMethods.displayVideoAd("Incentivised", null);
			fail("A debuggable app without a manager must throw");
		} catch (RuntimeException expected) {
			// The message is compared exactly, so rewording it breaks this test.
			assertEquals("setAdManager() wasn't called!", expected.getMessage());
		}
	}
}
