/*
 * Registers one fake MoPub interstitial with a fresh AdManager, lowers the retry delays through
 * settings, and fires caching callbacks through the listener that registration gave the provider.
 * Robolectric's main looper lets each test read the delay of the scheduled retry, then run that
 * retry by advancing the clock exactly that far.
 */
package com.dalrodex.ads;

import static com.dalrodex.ads.TestSupport.report;
import static com.dalrodex.ads.TestSupport.reports;
import static com.dalrodex.ads.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.dalrodex.ads.AdLogicTest.FakeInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * AdManager's caching retries and banner hiding.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private final FakeInterstitial mProvider = new FakeInterstitial("MoPub", false);
	private InterstitialListener mListener;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		// With a step of 5000 and a cap of 12000, the retry delays go 5000, 10000, then 12000.
		setting("AdsDelayIntervalBetweenFailuresMs", "5000");
		setting("AdsMaxDelayIntervalBetweenFailuresMs", "12000");
		// Registration sets the provider's listener, which setUp keeps for the tests.
		new AdManager(null).registerAdProvider(mProvider);
		mListener = mProvider.listener();
	}

	/** The delay of the retry the last failure scheduled; 0 when none is waiting. */
	private static long scheduledRetryDelay() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// The next scheduled time is an uptime instant, or zero when nothing is queued.
		// Subtracting the current uptime gives the delay from now.
		return next.isZero() ? 0 : next.toMillis() - SystemClock.uptimeMillis();
	}

	private long failAndRetry(int reason) {
		mListener.onInterstitialCachingFailed(mProvider, new CacheFailureReason(reason));
		long delay = scheduledRetryDelay();
		// Advancing the clock by exactly the delay runs the retry, so the next failure adds to
		// this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
		return delay;
	}

	@Test
	public void retryDelayGrowsByAStepPerFailureUpToTheCapAndSuccessResetsIt() {
		// Fail counts 1, 2 and 3 give 5000, 10000 and min(15000, 12000) = 12000.
		assertEquals(5000, failAndRetry(CacheFailureReason.NO_INVENTORY));
		assertEquals(10000, failAndRetry(CacheFailureReason.NO_INVENTORY));
		assertEquals(12000, failAndRetry(CacheFailureReason.NO_INVENTORY));
		// Each of the three scheduled retries wrote one report marked Timing=AfterFailure.
		assertEquals(3, reports().stream().filter(line -> line.contains("Timing=AfterFailure")).count());

		// Success resets the fail count to 0, so the next failure starts again at one step of
		// 5000, whatever its reason.
		mListener.onInterstitialCachingComplete(mProvider);
		assertEquals(0, mProvider.getInterstitialCacheFailCount());
		assertEquals(5000, failAndRetry(CacheFailureReason.NO_CONNECTION));
	}

	@Test
	public void alreadyCachedSchedulesNoRetry() {
		mListener.onInterstitialCachingFailed(mProvider, new CacheFailureReason(CacheFailureReason.ALREADY_CACHED));
		// ALREADY_CACHED is not retried: nothing is queued, and a Preloading report with
		// Result=AlreadyCached is written instead.
		assertEquals(0, scheduledRetryDelay());
		report("Preloading/Result=AlreadyCached/", "AdProvider=MoPub/");
	}

	@Test
	public void hidingWithNoBannerShownDoesNothing() {
		AdManager manager = new AdManager(null);
		// A fresh manager has shown no banner, so hiding writes no report.
		manager.hideBanner();
		assertTrue(reports().isEmpty());
	}
}
