/*
 * Runs the example game end to end as one Robolectric test with no assertions. It starts an HTTP
 * server on the host, port and path of the configured AdsConfigUrl that answers with the bundled
 * ads-config.json resource, then plays a fixed sequence of UnityAdsMethods calls and activity
 * steps. After each step print() writes the log lines added since the step before, so the output
 * reads as a transcript.
 */
package com.dalrodex.example;

import com.dalrodex.ads.TestSupport;
import com.dalrodex.ads.UnityAdsMethods;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

/**
 * The start: plays the host's part under Robolectric. It serves the ads configuration on this
 * machine, gives the device a position in Paris, starts the game activity and runs the game's
 * script, printing what the game was told and the report lines after each call.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/**
	 * Index of the first log line not yet printed; it only moves forward, so no line is printed
	 * twice across the steps.
	 */
	private int mPrinted;

	@Test
	public void playTheGame() throws Exception {
		URL configUrl = new URL(DalrodexConfig.getInstance().getAdsConfigUrl());
		// Binds to the URL's own port and path, so the ads code downloads from this server with no
		// change to the settings.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", configUrl.getPort()), 0);
		server.createContext(configUrl.getPath(), exchange -> {
			try (InputStream in = ExampleRun.class.getResourceAsStream("/ads-config.json")) {
				byte[] body = in.readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		try {
			play();
		} finally {
			// Stopped in finally so a failure inside play() does not leave the port bound.
			server.stop(0);
		}
	}

	private void play() throws Exception {
		// Same order as GameJobsTest's location test: the fix before create, the geocoder's
		// address after create and before start.
		GameJobsTest.giveDeviceAFix(true);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
		GameJobsTest.giveGeocoderAnAddressInFrance();
		game.start().resume();
		// Waiting for the download's result report puts it in the first printed step.
		TestSupport.awaitReport("DownloadingConfig/Result=");
		print("start (create, start, resume)");

		UnityAdsMethods.displayInterstitialAd("NonOverlay", "level-end");
		TestSupport.idle();
		print("displayInterstitialAd(NonOverlay, level-end)");

		UnityAdsMethods.displayInterstitialAd("Overlay", "pause-menu");
		TestSupport.idle();
		print("displayInterstitialAd(Overlay, pause-menu)");

		// Asks from another thread, as Unity does, while the main looper is run until the answer
		// comes back.
		boolean backResult = GameJobsTest.backPressFromGameThread();
		print("onBackPressed() from the game's thread returned " + backResult);

		System.out.println("hasInterstitialInCache(Overlay): " + UnityAdsMethods.hasInterstitialInCache("Overlay"));
		System.out.println("hasInterstitialInCache(NonOverlay): " + UnityAdsMethods.hasInterstitialInCache("NonOverlay"));

		UnityAdsMethods.displayVideoAd("NonIncentivised", "shop");
		TestSupport.idle();
		print("displayVideoAd(NonIncentivised, shop)");

		UnityAdsMethods.displayVideoAd("Incentivised", "extra-life");
		TestSupport.idle();
		print("displayVideoAd(Incentivised, extra-life)");

		UnityAdsMethods.displayBannerAd("bottomMiddle", "main-menu");
		TestSupport.idle();
		print("displayBannerAd(bottomMiddle, main-menu)");
		System.out.println("isBannerShown(): " + UnityAdsMethods.isBannerShown());

		UnityAdsMethods.hideBannerAd();
		TestSupport.idle();
		print("hideBannerAd()");
		System.out.println("isBannerShown(): " + UnityAdsMethods.isBannerShown());

		// The activity's own back press goes through the holder to the ads lifecycle and does not
		// finish the activity.
		game.get().onBackPressed();
		TestSupport.idle();
		print("the activity's back press");

		game.pause().stop();
		TestSupport.idle();
		print("pause, stop");
	}

	private void print(String call) {
		System.out.println("== " + call);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; mPrinted < logs.size(); mPrinted++) {
			ShadowLog.LogItem item = logs.get(mPrinted);
			// Only these tags are printed, but every line moves mPrinted on.
			if (item.tag.equals("Unity") || item.tag.equals("Ads_Management") || item.tag.equals("StartApp")) {
				System.out.println("   " + item.tag + ": " + item.msg);
			}
		}
	}
}
