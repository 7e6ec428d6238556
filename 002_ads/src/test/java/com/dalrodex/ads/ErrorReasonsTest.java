/*
 * Tests the caching failure reasons: that each int reason prints its report name, and that the
 * MoPub, AdMob, Chartboost and Millennial Media errors translate into those ints. The two
 * translators are called directly. Chartboost and Millennial Media failures are fed through the
 * listener each adapter uses into ReasonRecorder, which keeps only the reason ints, so whole lists
 * can be compared.
 */
package com.dalrodex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Model.CBError;
import com.dalrodex.ads.adapters.AdMobErrorTranslator;
import com.dalrodex.ads.adapters.ChartboostAdapter;
import com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter;
import com.dalrodex.ads.adapters.MoPubErrorTranslator;
import com.google.android.gms.ads.AdRequest;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Caching failure reasons: their report strings and each network's translation into them.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReasonsTest {

	@Test
	public void reasonsHaveTheirReportStrings() {
		String[] expected = { "Unknown", "NoInventory", "UnknownVendorError", "ProviderNotInitialized", "NoConnection",
				"AlreadyCached" };
		// The index is the reason int, so 0 prints Unknown, 1 NoInventory, 4 NoConnection and 5
		// AlreadyCached; the translation checks below compare these ints.
		for (int reason = 0; reason < expected.length; reason++) {
			assertEquals(expected[reason], new CacheFailureReason(reason).toString());
		}
	}

	@Test
	public void moPubAndAdMobCodesTranslate() {
		// No fill maps to 1 (NoInventory); the server error, the timeout and the invalid network
		// state all map to 4 (NoConnection).
		assertEquals(1, MoPubErrorTranslator.translateErrorCode(MoPubErrorCode.NO_FILL).getReason());
		assertEquals(4, MoPubErrorTranslator.translateErrorCode(MoPubErrorCode.SERVER_ERROR).getReason());
		assertEquals(4, MoPubErrorTranslator.translateErrorCode(MoPubErrorCode.NETWORK_TIMEOUT).getReason());
		assertEquals(4, MoPubErrorTranslator.translateErrorCode(MoPubErrorCode.NETWORK_INVALID_STATE).getReason());

		assertEquals(1, AdMobErrorTranslator.translateErrorCode(AdRequest.ERROR_CODE_NO_FILL).getReason());
		assertEquals(4, AdMobErrorTranslator.translateErrorCode(AdRequest.ERROR_CODE_NETWORK_ERROR).getReason());
		// An AdMob code of 0 translates to 0, Unknown.
		assertEquals(0, AdMobErrorTranslator.translateErrorCode(0).getReason());
	}

	/** Keeps the reasons of the caching failures an adapter reports. */
	private static class ReasonRecorder implements InterstitialListener {
		/**
		 * Filled only by onInterstitialCachingFailed; the other callbacks do nothing.
		 */
		final List<Integer> reasons = new ArrayList<Integer>();

		@Override
		public void onInterstitialCachingComplete(InterstitialProvider provider) {
		}

		@Override
		public void onInterstitialCachingFailed(InterstitialProvider provider, CacheFailureReason reason) {
			reasons.add(reason.getReason());
		}

		@Override
		public void onInterstitialShown(InterstitialProvider provider, String placementId,
				InterstitialAdEventListener.Kind kind) {
		}

		@Override
		public void onInterstitialHidden(InterstitialProvider provider, InterstitialAdEventListener.Kind kind,
				boolean finishedSuccessfully) {
		}

		@Override
		public void onInterstitialClicked(InterstitialProvider provider, String placementId,
				InterstitialAdEventListener.Kind kind) {
		}

		@Override
		public void onInterstitialDisplayFailed(InterstitialProvider provider, String placementId,
				InterstitialAdEventListener.Kind kind) {
		}
	}

	@Test
	public void chartboostAndMillennialMediaErrorsTranslate() {
		ReasonRecorder chartboost = new ReasonRecorder();
		// The Chartboost listener is built straight onto the recorder, so its failures reach the
		// recorder without the SDK being started.
		ChartboostAdapter.ChartboostListener chartboostListener = new ChartboostAdapter.ChartboostListener(
				chartboost);
		chartboostListener.didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
		chartboostListener.didFailToLoadInterstitial("Default", CBError.CBImpressionError.INTERNET_UNAVAILABLE);
		chartboostListener.didFailToLoadInterstitial("Default", CBError.CBImpressionError.INTERNAL);
		// No ad found gives NoInventory, no internet gives NoConnection, and an internal error
		// gives Unknown.
		assertEquals(List.of(1, 4, 0), chartboost.reasons);

		ReasonRecorder millennialMedia = new ReasonRecorder();
		MMInterstitial interstitial = new MMInterstitial(RuntimeEnvironment.getApplication());
		MillennialMediaInterstitialAdapter adapter = new MillennialMediaInterstitialAdapter(null, interstitial);
		adapter.setListener(millennialMedia);
		for (int code : new int[] { 11, 14, 20, 22, 17 }) {
			// Each failure goes through the listener the adapter set on the interstitial, as the
			// SDK would call it.
			interstitial.getListener().requestFailed(interstitial, new MMException(code));
		}
		// The five codes map in turn to NoConnection, then NoInventory three times, then
		// AlreadyCached.
		assertEquals(List.of(4, 1, 1, 1, 5), millennialMedia.reasons);
		// Code 17 leaves an ad cached.
		assertTrue(adapter.hasCachedInterstitial());
	}
}
