/*
 * Tests, under Robolectric, the ad jobs of an app built without the Unity flavour: which lifecycle
 * the factory picks and which networks it then caches, how the ad container is laid out, the
 * stored ads-disabled flag, the int-coded static entry points in ExternalAdsMethods, and the order
 * in which ActivityLifeCycleListenersHolder hands events to its listeners. Each test begins from
 * TestSupport.start(), which resets the statics and log lines, and then removes the AdsConfigUrl
 * setting. Report lines are read back from the log through TestSupport.reports(). Callbacks
 * collect in mEvents, which JUnit rebuilds for each test with a new instance.
 */
package com.dalrodex.ads;

import static com.dalrodex.ads.TestSupport.idle;
import static com.dalrodex.ads.TestSupport.report;
import static com.dalrodex.ads.TestSupport.reports;
import static com.dalrodex.ads.TestSupport.setting;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrodex.ads.ActivityLifeCycleListenersHolder.LifeCycleBundle;
import com.dalrodex.ads.ActivityLifeCycleListenersHolder.LifeCycleEvent;
import com.dalrodex.lifecycle.ActivityLifeCycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The jobs an app without the Unity flavour runs, with the tests' settings (Vungle and Chartboost).
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/**
	 * Shared by the listeners below and the tests that check it; entries are appended in the order
	 * the callbacks fire, so assertions compare whole ordered lists.
	 */
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Runs before anything reads a setting, so every test sees settings and statics as the
		// properties file gives them.
		TestSupport.start();
		// Removed after start(), since start() reads the settings anew; a test that needs another
		// value changes it after this point.
		setting("AdsConfigUrl", null);
	}

	@Test
	public void withoutTheUnityFlavourTheLifecycleStartsExactlyTheConfiguredNetworks() throws Exception {
		// Robolectric's setup() takes the activity through create, start and resume before its
		// content view is set.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The lifecycle adds its ad container into this view, as
		// adContainerFitsALinearLayoutScreen checks with a LinearLayout.
		activity.setContentView(new FrameLayout(activity));
		AdsLifeCycle lifeCycle = AdsLifeCycleFactoryAbstract.getLifeCycle(activity);
		// Without the Unity flavour the factory gives a DoNothingAdsLifeCycle; GameJobsTest shows
		// the Unity build getting a UnityAdsLifeCycle.
		assertTrue(lifeCycle instanceof DoNothingAdsLifeCycle);

		ActivityLifeCycleListenersHolder holder = new ActivityLifeCycleListenersHolder();
		holder.addListener(lifeCycle);
		// Driven through a holder, as GameActivity does, rather than by calling onCreate directly;
		// a null saved state is what Android passes on a first start.
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.CREATE, new LifeCycleBundle((Bundle) null));
		// Runs what the create step queued on the main looper, so the preload reports it leads to
		// are logged before they are read.
		idle();
		TreeSet<String> cached = new TreeSet<String>();
		for (String line : reports()) {
			if (line.contains("Preloading/Result=Success")) {
				// Keeps only the provider name: for a line with "…/AdProvider=Vungle/…" the
				// capture stops at the next slash and gives Vungle.
				cached.add(line.replaceAll(".*AdProvider=([^/]*)/.*", "$1"));
			}
		}
		// A TreeSet ignores order and duplicates, so exactly Chartboost and Vungle must have
		// cached, and no other network.
		assertEquals(new TreeSet<String>(asList("Chartboost", "Vungle")), cached);
	}

	@Test
	public void adContainerFitsALinearLayoutScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		activity.setContentView(screen);
		// onCreate on the lifecycle itself adds the ad container as the screen's first child.
		new DoNothingAdsLifeCycle(activity).onCreate(null);

		// Measures and lays out at an exact 480 by 800, so the container passes only if it takes
		// the screen's full 480 width.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		assertEquals(480, screen.getChildAt(0).getWidth());
	}

	@Test
	public void adsDisabledFlagIsStoredAndReadBack() {
		// Set to true and then back to false, so both directions of the stored flag are read back
		// through the singleton.
		assertFalse(AdsPreferencesStorage.getInstance().isAdsDisabled());
		AdsPreferencesStorage.getInstance().setAdsDisabled(true);
		assertTrue(AdsPreferencesStorage.getInstance().isAdsDisabled());
		AdsPreferencesStorage.getInstance().setAdsDisabled(false);
		assertFalse(AdsPreferencesStorage.getInstance().isAdsDisabled());
	}

	/** How a non-Unity app hands its manager to ExternalAdsMethods and hears the ads end. */
	private class AppAdsLifeCycle extends AdsLifeCycle {
		AppAdsLifeCycle(Activity activity) {
			super(activity);
		}

		@Override
		protected void onAdsManagerReady(AdManager adManager) {
			// Both listeners log into mEvents as "state kind" strings, such as "Skipped Overlay",
			// with "shown " marking the start of an interstitial.
			adManager.setInterstitialAdEventListener(new InterstitialAdEventListener() {
				@Override
				public void onShown(Kind kind) {
					mEvents.add("shown " + kind);
				}

				@Override
				public void onEnded(State state, Kind kind) {
					mEvents.add(state + " " + kind);
				}
			});
			adManager.setVideoAdEventListener(new VideoAdEventListener() {
				@Override
				public void onEnded(State state, Kind kind) {
					mEvents.add(state + " " + kind);
				}
			});
			// Done after the listeners are set, so any ad shown through ExternalAdsMethods already
			// reports into mEvents.
			ExternalAdsMethods.setAdManager(adManager);
		}
	}

	@Test
	public void nonUnityAppShowsAdsByIntCodes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new FrameLayout(activity));
		// The test's own lifecycle subclass is what hands the manager to ExternalAdsMethods; idle
		// then lets the first caching finish.
		new AppAdsLifeCycle(activity).onCreate(null);
		idle();

		// Kinds cross as ints, the enum constant's ordinal(), the same codes
		// intCodesMapToKindsAndAlignments maps back.
		assertTrue(ExternalAdsMethods.hasInterstitialInCache(InterstitialAdEventListener.Kind.Overlay.ordinal()));
		ExternalAdsMethods.displayInterstitialAd(InterstitialAdEventListener.Kind.Overlay.ordinal(), "menu");
		idle();
		// After the show the Overlay cache is empty.
		assertFalse(ExternalAdsMethods.hasInterstitialInCache(InterstitialAdEventListener.Kind.Overlay.ordinal()));
		// The overlay is still up, so the back press is taken and returns true, and it ends the ad
		// as Skipped.
		assertTrue(ExternalAdsMethods.onBackPressed());
		idle();
		ExternalAdsMethods.displayVideoAd(VideoAdEventListener.Kind.NonIncentivised.ordinal(), "shop");
		idle();
		// The overlay shown, ended as skipped by back, then the non-incentivised video completed.
		assertEquals(asList("shown Overlay", "Skipped Overlay", "Completed NonIncentivised"), mEvents);

		// BannerAlignment also travels as its ordinal.
		ExternalAdsMethods.displayBannerAd(AdManager.BannerAlignment.topLeft.ordinal(), "menu");
		assertTrue(ExternalAdsMethods.isBannerShown());
		// The banner counts as shown even though no provider had one cached; report() asserts that
		// exactly one such failure line was logged.
		report("DisplayAd/Result=Failure/Reason=NoCachedProvider/AdPlacement=menu/MediaType=Banner/AdProvider=All");
		ExternalAdsMethods.hideBannerAd();
		assertFalse(ExternalAdsMethods.isBannerShown());
	}

	@Test
	public void intCodesMapToKindsAndAlignments() {
		RecordingAdManager manager = new RecordingAdManager();
		ExternalAdsMethods.setAdManager(manager);
		// Codes 0, 1 and 2 are each shown and then queried; the expected calls give the flags
		// (supportNonOverlays, supportOverlays) as 0 → false/true, 1 → true/false, 2 → true/true.
		for (int kind = 0; kind < 3; kind++) {
			ExternalAdsMethods.displayInterstitialAd(kind, null);
			ExternalAdsMethods.hasInterstitialInCache(kind);
		}
		// Video code 0 calls showVideoAd and code 1 calls showIncentivisedVideoAd.
		ExternalAdsMethods.displayVideoAd(0, null);
		ExternalAdsMethods.displayVideoAd(1, null);
		// Banner code 5 maps to bottomRight, the BannerAlignment constant at ordinal 5.
		ExternalAdsMethods.displayBannerAd(5, null);
		assertEquals(asList("show false true", "has false true", "show true false", "has true false", "show true true",
				"has true true", "video", "incentivised video", "align bottomRight"), manager.calls);
	}

	@Test
	public void withoutAManagerDebugModeThrowsAndOtherwiseNothingHappens() throws Exception {
		// DebugMode is on in the test settings, so a call with no manager set throws.
		try {
			ExternalAdsMethods.displayInterstitialAd(0, null);
			fail("DebugMode without a manager must throw");
		} catch (RuntimeException expected) {
			assertEquals("setAdManager() wasn't called!", expected.getMessage());
		}

		// With DebugMode off every entry point returns quietly: the void calls do nothing and the
		// boolean queries answer false.
		setting("DebugMode", "false");
		ExternalAdsMethods.displayInterstitialAd(0, null);
		ExternalAdsMethods.displayVideoAd(0, null);
		ExternalAdsMethods.displayBannerAd(0, null);
		ExternalAdsMethods.hideBannerAd();
		assertFalse(ExternalAdsMethods.hasInterstitialInCache(0));
		assertFalse(ExternalAdsMethods.onBackPressed());
	}

	/** Records each callback it gets as "name:event". */
	private class RecordingListener implements ActivityLifeCycle {
		private final String mName;
		/**
		 * When true, onCreate records first and then throws, so what the holder does after a
		 * failing listener can be seen.
		 */
		private final boolean mThrowOnCreate;

		RecordingListener(String name, boolean throwOnCreate) {
			mName = name;
			mThrowOnCreate = throwOnCreate;
		}

		private void record(String event) {
			mEvents.add(mName + ":" + event);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) throws Exception {
			record("create");
			if (mThrowOnCreate) {
				throw new Exception("onCreate failed");
			}
		}

		@Override
		public void onStart() {
			record("start");
		}

		@Override
		public void onResume() {
			record("resume");
		}

		@Override
		public void onPause() {
			record("pause");
		}

		@Override
		public void onStop() {
			record("stop");
		}

		@Override
		public void onDestroy() {
			record("destroy");
		}

		@Override
		public void onBackPressed() {
			record("back");
		}

		@Override
		public void onNewIntent(Intent intent) {
			// Records the intent's action, for example "intent open".
			record("intent " + intent.getAction());
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			record("result " + requestCode + " " + resultCode);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Reads the "level" string put in by the test, showing that the bundle passed in is
			// the one the listener gets.
			record("save " + outState.getString("level"));
		}
	}

	@Test
	public void everyListenerGetsEachEventInOrderEvenAfterAThrowingOnCreate() {
		ActivityLifeCycleListenersHolder holder = new ActivityLifeCycleListenersHolder();
		// Listener a throws in onCreate; b is added after it, so the records show whether the
		// holder still reaches b.
		holder.addListener(new RecordingListener("a", true));
		holder.addListener(new RecordingListener("b", false));
		Bundle state = new Bundle();
		state.putString("level", "3");

		// Each event reaches both listeners before the next event is sent, so the records
		// alternate a then b.
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.CREATE, new LifeCycleBundle(state));
		// Events that carry no data pass a null bundle.
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.START, null);
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.RESUME, null);
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.BACK_PRESSED, null);
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.NEW_INTENT, new LifeCycleBundle(new Intent("open")));
		// requestCode 7, resultCode -1 and no data, recorded as "result 7 -1".
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.ACTIVITY_RESULT, new LifeCycleBundle(7, -1, null));
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.SAVE_INSTANCE_STATE, new LifeCycleBundle(state));
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.PAUSE, null);
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.STOP, null);
		holder.notifyAllLifeCycleListeners(LifeCycleEvent.DESTROY, null);

		// Twenty entries, ten events for each of two listeners, in notify order, with b:create
		// still following a:create despite the exception.
		assertEquals(asList("a:create", "b:create", "a:start", "b:start", "a:resume", "b:resume", "a:back", "b:back",
				"a:intent open", "b:intent open", "a:result 7 -1", "b:result 7 -1", "a:save 3", "b:save 3", "a:pause",
				"b:pause", "a:stop", "b:stop", "a:destroy", "b:destroy"), mEvents);
	}
}
