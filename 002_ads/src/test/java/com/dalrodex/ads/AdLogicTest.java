/*
 * Builds an AdLogic from a configuration written straight into StorageServices in its binary form,
 * and registers fake interstitial providers. Each test sets the static last location, asks for an
 * interstitial provider, and checks the returned id, the recorded configuration origin and id, and
 * the report lines that skipped providers produce. The tests rest on the stored bytes; the URL
 * given to AdLogic is a local address on port 1.
 */
package com.dalrodex.ads;

import static com.dalrodex.ads.TestSupport.report;
import static com.dalrodex.ads.TestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrodex.ads.adapters.AbstractInterstitialProvider;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.services.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * How AdLogic picks an interstitial provider from a stored configuration and the device's location.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLogicTest {

	/** An interstitial provider of one or both kinds, with or without an ad cached. */
	static class FakeInterstitial extends AbstractInterstitialProvider {
		private final String mId;
		private final boolean mOverlay;
		/**
		 * Starts true; a test clears it to make a provider count as having nothing cached.
		 */
		boolean cached = true;

		FakeInterstitial(String id, boolean overlay) {
			mId = id;
			mOverlay = overlay;
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public boolean supportsOverlay() {
			return mOverlay;
		}

		/**
		 * Each fake supports exactly one kind: overlay when constructed with true, non-overlay
		 * otherwise.
		 */
		@Override
		public boolean supportsNonOverlay() {
			return !mOverlay;
		}

		@Override
		public void cacheInterstitial() {
		}

		@Override
		public boolean hasCachedInterstitial() {
			return cached;
		}

		@Override
		public void showInterstitial(String placement) {
		}

		/**
		 * Exposes the inherited listener field, which AdManagerTest reads after registering the
		 * provider and then uses to fire caching callbacks by hand.
		 */
		InterstitialListener listener() {
			return mListener;
		}
	}

	private final FakeInterstitial mA = new FakeInterstitial("A", false);
	private final FakeInterstitial mB = new FakeInterstitial("B", false);
	private final FakeInterstitial mC = new FakeInterstitial("C", false);
	/**
	 * Only O supports overlay; A, B and C are non-overlay.
	 */
	private final FakeInterstitial mOverlay = new FakeInterstitial("O", true);

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/**
	 * Stores a configuration as FileAdConfiguration keeps it; each rule is a location and an
	 * interstitial provider list ("" for an empty list).
	 */
	private static AdLogic logicWithStoredConfiguration(String... locationsAndProviders) throws Exception {
		// The layout is a length-prefixed configuration id, then for each rule the location,
		// device, media type, a provider count and each provider name.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		write(out, "stored");
		for (int i = 0; i < locationsAndProviders.length; i += 2) {
			write(out, locationsAndProviders[i]);
			// Each rule is written for the Android device and the interstitial media type only.
			write(out, AdConfiguration.ANDROID_DEVICE);
			write(out, AdConfiguration.MEDIA_TYPE_INTERSTITIAL);
			// An empty string would split into one empty name, so it becomes zero providers; "A,B"
			// gives a count of 2.
			String[] providers = locationsAndProviders[i + 1].isEmpty() ? new String[0]
					: locationsAndProviders[i + 1].split(",");
			out.writeInt(providers.length);
			for (String provider : providers) {
				write(out, provider);
			}
		}
		// The bytes are written under the AdsConfig key before AdLogic is constructed.
		ServicesProvider.instance.getStorageServices().setProperty("AdsConfig", bytes.toByteArray());
		return new AdLogic("http://127.0.0.1:1/unused.json");
	}

	private static void write(DataOutputStream out, String value) throws Exception {
		// The length prefix is value.length(), a char count. That equals the UTF-8 byte count only
		// for ASCII, so every value written here must be ASCII.
		out.writeInt(value.length());
		out.write(value.getBytes(StandardCharsets.UTF_8));
	}

	private void register(AdLogic logic, FakeInterstitial... providers) {
		for (FakeInterstitial provider : providers) {
			logic.register(provider);
		}
	}

	private static String pick(AdLogic logic, String country, String continent) throws Exception {
		// lastLocation is static, so each pick overwrites it before initAdLogic runs again. A null
		// country sets no location at all.
		AdLogic.lastLocation = country == null ? null : new Location(country, continent, 0, 0);
		logic.initAdLogic();
		// InterstitialFilter(true, false) accepts only non-overlay providers.
		return logic.getInterstitialProvider(new InterstitialFilter(true, false), "", true).getId();
	}

	@Test
	public void countryWinsOverContinentWhichWinsOverTheDefault() throws Exception {
		AdLogic logic = logicWithStoredConfiguration("*", "A", "EU", "B", "FR", "C");
		register(logic, mA, mB, mC);

		// FR has its own rule, so C. DE has no rule but EU does, so B. US matches neither FR nor
		// EU, and neither does a missing location, so both fall back to "*" and A.
		assertEquals("C", pick(logic, "FR", "EU"));
		assertEquals("Country", logic.getConfigurationOrigin());
		assertEquals("B", pick(logic, "DE", "EU"));
		assertEquals("Continent", logic.getConfigurationOrigin());
		assertEquals("A", pick(logic, "US", "NA"));
		assertEquals("A", pick(logic, null, null));
		assertEquals("Default", logic.getConfigurationOrigin());
		// The id is the first string written, "stored", whichever rule applied.
		assertEquals("stored", logic.getConfigurationId());
	}

	@Test
	public void configuredEmptyListGivesNoProviderAndNoException() throws Exception {
		AdLogic logic = logicWithStoredConfiguration("*", "");
		register(logic, mA);

		// With an empty configured list, the call returns null and writes no report.
		assertNull(logic.getInterstitialProvider(new InterstitialFilter(true, true), "", true));
		assertTrue(reports().isEmpty());
	}

	@Test
	public void withoutAMatchingRuleTheRegisteredProvidersAreTriedInOrder() throws Exception {
		// The only rule is for JP, so a US device matches no rule and the registered order B, A, C
		// is tried. B has nothing cached, so A is picked.
		AdLogic logic = logicWithStoredConfiguration("JP", "A");
		register(logic, mB, mA, mC);
		mB.cached = false;

		assertEquals("A", pick(logic, "US", "NA"));
	}

	@Test
	public void providersThatDoNotFitOrHaveNothingCachedAreSkippedAndReported() throws Exception {
		// Priorities count from 1 over the configured list, with Missing included. O is 2 and is
		// skipped for supporting only overlay, B is 3 and is skipped for having nothing cached,
		// and C at 4 is picked.
		AdLogic logic = logicWithStoredConfiguration("*", "Missing,O,B,C");
		register(logic, mOverlay, mB, mC);
		mB.cached = false;

		// The placement string "/AdPlacement=p" reappears in each report line after the priority.
		assertEquals("C", logic.getInterstitialProvider(new InterstitialFilter(true, false), "/AdPlacement=p", true).getId());
		report("DisplayAd/Result=NotApplicable/Priority=2/AdPlacement=p/MediaType=Interstitial/AdProvider=O/");
		report("DisplayAd/Result=NotCached/Priority=3/AdPlacement=p/MediaType=Interstitial/AdProvider=B/");

		mC.cached = false;
		try {
			// With C uncached, no fitting provider is left, and this call must throw.
			logic.getInterstitialProvider(new InterstitialFilter(true, false), "", false);
			fail("No cached provider must throw");
		} catch (ProviderUnavailableException expected) {
		}
	}

	@Test
	public void interstitialFilterAcceptsProvidersOfAnEnabledKind() {
		// The first flag enables non-overlay providers and the second overlay ones. A provider
		// passes when the flag for its kind is on, so (false, false) accepts nothing and (true,
		// true) accepts both.
		FakeInterstitial nonOverlay = mA;
		assertFalse(new InterstitialFilter(false, false).accept(nonOverlay));
		assertFalse(new InterstitialFilter(false, false).accept(mOverlay));
		assertTrue(new InterstitialFilter(true, false).accept(nonOverlay));
		assertFalse(new InterstitialFilter(true, false).accept(mOverlay));
		assertFalse(new InterstitialFilter(false, true).accept(nonOverlay));
		assertTrue(new InterstitialFilter(false, true).accept(mOverlay));
		assertTrue(new InterstitialFilter(true, true).accept(nonOverlay));
		assertTrue(new InterstitialFilter(true, true).accept(mOverlay));
	}
}
