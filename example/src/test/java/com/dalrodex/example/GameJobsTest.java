/*
 * Tests the ads through GameActivity as the Unity build wires them. Each test resets with
 * TestSupport.start(UnityAdsMethods.class), so the Unity entry points' statics are cleared too,
 * builds the activity with Robolectric and calls UnityAdsMethods with kind, alignment and
 * placement names. Results come from two logs: report lines, matched by fragments with report(),
 * and the messages sent to the game under the Unity tag. Tests that need a configuration serve one
 * built from CONFIG and RULE on a local server and wait for its download report. Some start a
 * second time to check what storage kept.
 */
package com.dalrodex.example;

import static com.dalrodex.ads.TestSupport.awaitReport;
import static com.dalrodex.ads.TestSupport.idle;
import static com.dalrodex.ads.TestSupport.report;
import static com.dalrodex.ads.TestSupport.reports;
import static com.dalrodex.ads.TestSupport.serve;
import static com.dalrodex.ads.TestSupport.setting;
import static com.dalrodex.ads.TestSupport.unityMessages;
import static com.dalrodex.ads.TestSupport.url;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dalrodex.ads.AdLogic;
import com.dalrodex.ads.AdsLifeCycleFactoryAbstract;
import com.dalrodex.ads.TestSupport;
import com.dalrodex.ads.UnityAdsLifeCycle;
import com.dalrodex.ads.UnityAdsMethods;
import com.dalrodex.ads.adapters.AdColonyAdapter;
import com.dalrodex.services.ServicesProvider;
import com.mopub.mobileads.MoPubView;
import com.sun.net.httpserver.HttpServer;
import com.vungle.sdk.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * The jobs as a game runs them: GameActivity's lifecycle reaches the ads, the game calls
 * UnityAdsMethods, and the stand-ins answer as the SDKs would. Without AdsConfigUrl the built-in
 * mock configuration orders the providers: interstitials MoPub then Chartboost, video Vungle,
 * banners MoPub, and incentivised video the registered order (Vungle, AdColony).
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

	/**
	 * Filled with String.format: the Id, then one or more RULE strings joined by commas; for
	 * example "MoPub" and RULE("*", "MoPub") give Id MoPub and one interstitial rule for location
	 * *.
	 */
	private static final String CONFIG = "{\"Id\":\"%s\",\"Config\":[%s]}";
	/**
	 * An Android interstitial rule for one location (*, a continent code such as EU, or a country
	 * code such as FR) with a comma list of providers in order of preference.
	 */
	private static final String RULE = "{\"Location\":\"%s\",\"OS\":\"ANDROID\",\"MediaType\":\"INTERSTITIAL\",\"Providers\":\"%s\"}";

	@Before
	public void setUp() throws Exception {
		// UnityAdsMethods is added to the classes whose statics are cleared, since these tests
		// call it.
		TestSupport.start(UnityAdsMethods.class);
		// Tests that serve a configuration set the URL again after this.
		setting("AdsConfigUrl", null);
	}

	private static ActivityController<GameActivity> startGame() {
		// setup() takes the activity through create, start and resume; idle then runs the caching
		// work those events queued.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		idle();
		return game;
	}

	private static String last(List<String> lines) {
		return lines.get(lines.size() - 1);
	}

	@Test
	public void startRegistersAndCachesEveryNetworkAndHandsTheManagerToUnity() {
		ActivityController<GameActivity> game = startGame();

		assertTrue(AdsLifeCycleFactoryAbstract.getLifeCycle(game.get()) instanceof UnityAdsLifeCycle);
		// Each of the seven networks must have logged a successful preload; the id is the
		// assertion message, so a failure names the network.
		for (String id : asList("MoPub", "Chartboost", "StartApp", "MillennialMedia", "AdMob", "Vungle", "AdColony")) {
			assertTrue(id, reports().stream().anyMatch(
					line -> line.contains("Preloading/Result=Success") && line.contains("AdProvider=" + id + "/")));
		}
		// "Both" allows either kind of interstitial, so any cached one makes this true.
		assertTrue(UnityAdsMethods.hasInterstitialInCache("Both"));
	}

	@Test
	public void interstitialOfAKindIsShownByTheFirstFittingCachedProvider() {
		startGame();

		// MoPub, first in the interstitial order, shows the non-overlay interstitial, and its
		// skipped end is told to the game right after it is shown.
		UnityAdsMethods.displayInterstitialAd("NonOverlay", "level-end");
		idle();
		assertEquals(asList("DalrodexManager.onInterstitialShown(NonOverlay)",
				"DalrodexManager.onInterstitialDisplayEnded(Skipped:NonOverlay)"), unityMessages());
		report("DisplayAd/Result=Success/AdPlacement=level-end/MediaType=Interstitial/AdProvider=MoPub/");

		// For Overlay the pick falls to Chartboost, the next in the order.
		UnityAdsMethods.displayInterstitialAd("Overlay", "menu");
		idle();
		assertEquals("DalrodexManager.onInterstitialShown(Overlay)", last(unityMessages()));
		report("DisplayAd/Result=Success/AdPlacement=menu/MediaType=Interstitial/AdProvider=Chartboost/");

		// Chartboost's interstitial is still up, so no Overlay interstitial is cached now.
		UnityAdsMethods.displayInterstitialAd("Overlay", "menu");
		idle();
		assertEquals("DalrodexManager.onInterstitialDisplayEnded(Failure:Overlay)", last(unityMessages()));
		// With no provider found, the failure report gives AdProvider=All.
		report("DisplayAd/Result=Failure/Reason=NoCachedProvider/AdPlacement=menu/MediaType=Interstitial/AdProvider=All");
	}

	@Test
	public void eachNonOverlayNetworkShowsItsInterstitialWhenItIsConfiguredFirst() throws Exception {
		// Each pass resets the app and serves a configuration naming only this network, so only it
		// can be picked.
		for (String network : asList("MoPub", "StartApp", "MillennialMedia", "AdMob")) {
			TestSupport.start(UnityAdsMethods.class);
			// For StartApp, say, the Id is StartApp and the one rule maps * to StartApp, which the
			// wait below matches as Json=StartApp.
			HttpServer server = serve(200, String.format(CONFIG, network, String.format(RULE, "*", network)));
			setting("AdsConfigUrl", url(server));
			startGame();
			awaitReport("DownloadingConfig/Result=Success/Json=" + network + "/");
			// The server is no longer needed once the download is reported.
			server.stop(0);

			UnityAdsMethods.displayInterstitialAd("Both", "level-end");
			idle();
			report("DisplayAd/Result=Success/AdPlacement=level-end/MediaType=Interstitial/AdProvider=" + network + "/");
			// The network is the assertion message; each of the four must show a non-overlay
			// interstitial and end it as skipped.
			assertEquals(network, asList("DalrodexManager.onInterstitialShown(NonOverlay)",
					"DalrodexManager.onInterstitialDisplayEnded(Skipped:NonOverlay)"), unityMessages());
		}
	}

	@Test
	public void interstitialCacheIsAskedByKind() {
		startGame();
		assertTrue(UnityAdsMethods.hasInterstitialInCache("Overlay"));

		UnityAdsMethods.displayInterstitialAd("Overlay", null);
		idle();
		// Showing the Overlay interstitial empties that kind's cache and leaves the non-overlay
		// one as it was.
		assertFalse(UnityAdsMethods.hasInterstitialInCache("Overlay"));
		assertTrue(UnityAdsMethods.hasInterstitialInCache("NonOverlay"));
	}

	@Test
	public void videoAdIsPlayedAndItsEndToldToTheGame() {
		startGame();

		UnityAdsMethods.displayVideoAd("NonIncentivised", "shop");
		idle();
		assertEquals(asList("DalrodexManager.onVideoDisplayEnded(Completed:NonIncentivised)"), unityMessages());
		report("DisplayAd/Result=Success/AdPlacement=shop/MediaType=Video/AdProvider=Vungle/");

		// Calls the video listener directly with seconds watched and total length: 5 of 15 ends as
		// Skipped.
		VunglePub.getEventListener().onVungleView(5.0, 15.0);
		assertEquals("DalrodexManager.onVideoDisplayEnded(Skipped:NonIncentivised)", last(unityMessages()));
		// A full view that the SDK reports a fraction short of the ad's length is completed.
		VunglePub.getEventListener().onVungleView(14.9, 15.0);
		assertEquals("DalrodexManager.onVideoDisplayEnded(Completed:NonIncentivised)", last(unityMessages()));
	}

	@Test
	public void failedVideoShowIsReportedAndTheGameTold() throws Exception {
		// With no Vungle app id no video provider has a cached ad, so the failure is told to the
		// game at once, with no idle needed before the check.
		setting("VungleAppId", null);
		startGame();

		UnityAdsMethods.displayVideoAd("NonIncentivised", "shop");
		assertEquals(asList("DalrodexManager.onVideoDisplayEnded(Failed:NonIncentivised)"), unityMessages());
		report("DisplayAd/Result=Failure/Reason=NoCachedProvider/AdPlacement=shop/MediaType=Video/AdProvider=All");
	}

	@Test
	public void incentivisedVideoAdIsPlayedAndItsEndToldToTheGame() throws Exception {
		// With Vungle left out, the incentivised video falls to AdColony, next in the registered
		// order.
		setting("VungleAppId", null);
		startGame();

		UnityAdsMethods.displayVideoAd("Incentivised", "extra-life");
		idle();
		assertEquals(asList("DalrodexManager.onVideoDisplayEnded(Completed:Incentivised)"), unityMessages());
		report("DisplayAd/Result=Success/AdPlacement=extra-life/MediaType=IncentivisedVideo/AdProvider=AdColony/");
		// A fresh adapter, not cached yet, has no video rather than failing.
		assertFalse(new AdColonyAdapter("video-zone", "incentivised-zone").hasCachedVideoAd());
	}

	private static RelativeLayout adContainer(GameActivity activity) {
		// Walks the view tree GameActivity builds: the content frame, its first child (the game's
		// FrameLayout), and that view's first child, the RelativeLayout the ads lifecycle adds.
		ViewGroup gameView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (RelativeLayout) gameView.getChildAt(0);
	}

	private static MoPubView moPubView(GameActivity activity) {
		RelativeLayout container = adContainer(activity);
		// Every child is searched, since the container can hold views other than the MoPub banner.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof MoPubView) {
				return (MoPubView) container.getChildAt(i);
			}
		}
		throw new AssertionError("No MoPub banner in the ad container");
	}

	@Test
	public void bannerIsShownAtTheAlignmentAndHidden() {
		GameActivity activity = startGame().get();
		// The MoPub banner is in the layout from the start but stays GONE until it is shown.
		assertEquals(View.GONE, moPubView(activity).getVisibility());

		UnityAdsMethods.displayBannerAd("bottomMiddle", "main-menu");
		idle();
		// bottomMiddle sets the container's gravity to bottom and horizontally centred.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, adContainer(activity).getGravity());
		assertEquals(View.VISIBLE, moPubView(activity).getVisibility());
		assertTrue(UnityAdsMethods.isBannerShown());

		UnityAdsMethods.hideBannerAd();
		idle();
		assertEquals(View.GONE, moPubView(activity).getVisibility());
		assertFalse(UnityAdsMethods.isBannerShown());
	}

	/** Unity calls from its own thread and waits for the main thread's answer. */
	static boolean backPressFromGameThread() throws Exception {
		// The test thread runs the main looper, so unless it keeps idling here the other thread's
		// request is never handled and the task never completes.
		FutureTask<Boolean> backPress = new FutureTask<Boolean>(UnityAdsMethods::onBackPressed);
		new Thread(backPress).start();
		while (!backPress.isDone()) {
			idle();
			Thread.sleep(5);
		}
		// One more idle runs what was posted as the answer came back, such as the Skipped message
		// checked next.
		idle();
		return backPress.get();
	}

	@Test
	public void backPressReachesChartboostAndStartApp() throws Exception {
		ActivityController<GameActivity> game = startGame();
		// No ad is up, so back is not taken.
		assertFalse(backPressFromGameThread());

		UnityAdsMethods.displayInterstitialAd("Overlay", null);
		idle();
		// With Chartboost's overlay up, back is taken and the overlay ends as Skipped.
		assertTrue(backPressFromGameThread());
		assertEquals("DalrodexManager.onInterstitialDisplayEnded(Skipped:Overlay)", last(unityMessages()));

		game.get().onBackPressed();
		// The activity's back press reaches StartApp, which logs exactly one line under its tag.
		assertEquals(1, ShadowLog.getLogsForTag("StartApp").size());
	}

	@Test
	public void configurationIsDownloadedStoredAndLoadedAtTheNextStart() throws Exception {
		// The served rule puts MillennialMedia before MoPub, the reverse of the built-in order, so
		// the pick shows whether the download took effect.
		HttpServer server = serve(200, String.format(CONFIG, "downloaded", String.format(RULE, "*", "MillennialMedia,MoPub")));
		setting("AdsConfigUrl", url(server));
		startGame();
		awaitReport("DownloadingConfig/Result=Success/Json=downloaded/");
		server.stop(0);

		UnityAdsMethods.displayInterstitialAd("NonOverlay", null);
		idle();
		report("DisplayAd/Result=Success/MediaType=Interstitial/AdProvider=MillennialMedia/");

		// A fresh start with the server already stopped, so only the stored copy can still put
		// MillennialMedia first.
		TestSupport.start(UnityAdsMethods.class);
		setting("AdsConfigUrl", url(server));
		Robolectric.buildActivity(GameActivity.class).create();
		idle();
		UnityAdsMethods.displayInterstitialAd("NonOverlay", null);
		idle();
		report("DisplayAd/Result=Success/MediaType=Interstitial/AdProvider=MillennialMedia/");
	}

	static void giveDeviceAFix(boolean inParis) {
		// With inParis false the last known GPS location is set to null, leaving the device
		// without a fix.
		android.location.Location fix = null;
		if (inParis) {
			fix = new android.location.Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(48.8566);
			fix.setLongitude(2.3522);
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static void giveGeocoderAnAddressInFrance() throws Exception {
		// The geocoder is the private mGeocoder of the location services, reached by reflection;
		// its shadow then answers lookups with one French address.
		Field field = ServicesProvider.instance.getLocationServices().getClass().getDeclaredField("mGeocoder");
		field.setAccessible(true);
		Address address = new Address(Locale.FRANCE);
		address.setCountryCode("FR");
		shadowOf((Geocoder) field.get(ServicesProvider.instance.getLocationServices()))
				.setFromLocation(Collections.singletonList(address));
	}

	@Test
	public void deviceLocationPicksTheConfigurationAndIsStoredForStartsWithoutAFix() throws Exception {
		// Three rules: * gives MoPub, EU gives AdMob and FR gives StartApp; a device in France
		// must get StartApp, so the country rule wins over the continent and the catch-all.
		HttpServer server = serve(200, String.format(CONFIG, "located",
				String.format(RULE, "*", "MoPub") + "," + String.format(RULE, "EU", "AdMob") + ","
						+ String.format(RULE, "FR", "StartApp")));
		setting("AdsConfigUrl", url(server));
		giveDeviceAFix(true);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
		giveGeocoderAnAddressInFrance();
		game.start().resume();
		awaitReport("DownloadingConfig/Result=Success/Json=located/");
		server.stop(0);

		// The country comes from the geocoder's address and the continent EU follows from it.
		assertEquals("FR", AdLogic.lastLocation.getmCountryCode());
		assertEquals("EU", AdLogic.lastLocation.getmContinentCode());
		UnityAdsMethods.displayInterstitialAd("NonOverlay", null);
		idle();
		report("DisplayAd/Result=Success/MediaType=Interstitial/AdProvider=StartApp/");

		TestSupport.start(UnityAdsMethods.class);
		setting("AdsConfigUrl", url(server));
		// The second start has no fix, so FR can only come from the location stored by the first.
		giveDeviceAFix(false);
		Robolectric.buildActivity(GameActivity.class).create().start();
		idle();
		assertEquals("FR", AdLogic.lastLocation.getmCountryCode());
		UnityAdsMethods.displayInterstitialAd("NonOverlay", null);
		idle();
		report("DisplayAd/Result=Success/MediaType=Interstitial/AdProvider=StartApp/");
	}

	@Test
	public void failedCachingIsRetriedAfterAStepAndSuccessClearsTheCount() {
		startGame();
		ChartboostDelegate chartboost = Chartboost.sharedChartboost().getDelegate();

		// The failure goes straight into Chartboost's delegate, as the SDK would send it.
		chartboost.didFailToLoadInterstitial("Default", CBError.CBImpressionError.INTERNET_UNAVAILABLE);
		report("Preloading/Result=Failure/Reason=NoConnection/", "AdProvider=Chartboost/");
		// At 4999 ms no retry has started; one more millisecond reaches 5000 and the retry report
		// appears, so the step is exactly 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertEquals(0, reports().stream().filter(line -> line.contains("Timing=AfterFailure")).count());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		report("Preloading/Started/Timing=AfterFailure/", "AdProvider=Chartboost/");

		// The retry cached an interstitial, so the next failure waits one step again.
		chartboost.didFailToLoadInterstitial("Default", CBError.CBImpressionError.INTERNET_UNAVAILABLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// Two AfterFailure lines in all: the second retry came after the same 5000 ms.
		assertEquals(2, reports().stream().filter(line -> line.contains("Timing=AfterFailure")).count());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void bannerEventsAndAdsAreReportedWithTheConnectionType() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the active network as connected Wi-Fi, which the reports below give as conn:Wifi
		// or conn=Wifi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GameActivity activity = startGame().get();
		// The banner's request and impression are reported at start, before the game asks for the
		// banner.
		report("ad:Banner/event:Request/sdk:MoPub/unitid:example-mopub-banner/conn:Wifi/room:-1");
		report("ad:Banner/event:Impression/impression_type:Unknown/sdk:MoPub/unitid:example-mopub-banner/conn:Wifi/room:-1");

		UnityAdsMethods.displayBannerAd("topLeft", "main-menu");
		idle();
		MoPubView banner = moPubView(activity);
		// The click goes through the banner's own listener, as the SDK would send it.
		banner.getBannerAdListener().onBannerClicked(banner);
		UnityAdsMethods.hideBannerAd();
		idle();

		// Two formats are checked: the ad event lines with colons and the Ads_Management lines
		// with equals signs, each carrying the connection type.
		report("Ads_Management/DisplayAd/Result=Success/AdPlacement=main-menu/MediaType=Banner/AdProvider=MoPub/conn=Wifi");
		report("ad:Banner/event:Click/sdk:MoPub/unitid:example-mopub-banner/conn:Wifi/room:-1");
		report("Ads_Management/ClickedAd/AdPlacement=main-menu/MediaType=Banner/AdProvider=MoPub/conn=Wifi");
		report("Ads_Management/HideAd/Result=Success/AdPlacement=main-menu/MediaType=Banner/AdProvider=MoPub/conn=Wifi");
	}
}
