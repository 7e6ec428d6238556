/*
 * Tests FileAdConfiguration against a one-answer local HTTP server from TestSupport.serve. A
 * downloaded JSON configuration is parsed into its Id and a map from location, OS and media type
 * to an ordered list of providers, and a new instance reads both back without syncing once the
 * statics are reset. Failed downloads must report their reasons, and repeated syncs start a
 * download only while DebugMode is on. Each sync is followed by a wait for its
 * DownloadingConfig/Result report before anything is checked.
 */
package com.dalrodex.ads;

import static com.dalrodex.ads.TestSupport.awaitReport;
import static com.dalrodex.ads.TestSupport.reports;
import static com.dalrodex.ads.TestSupport.serve;
import static com.dalrodex.ads.TestSupport.setting;
import static com.dalrodex.ads.TestSupport.url;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Downloading, storing and loading the ads configuration, and the download's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAdConfigurationTest {

	/**
	 * The Id holds accented letters, so the round trip shows the text surviving download, storage
	 * and reload; each Providers value is a comma list that becomes an ordered List.
	 */
	private static final String JSON = "{\"Id\":\"v7-été\",\"Config\":["
			+ "{\"Location\":\"*\",\"OS\":\"ANDROID\",\"MediaType\":\"VIDEO\",\"Providers\":\"Vungle,AdColony\"},"
			+ "{\"Location\":\"EU\",\"OS\":\"ANDROID\",\"MediaType\":\"BANNER\",\"Providers\":\"MoPub\"}]}";

	/**
	 * Kept so tearDown can stop the server.
	 */
	private HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	private FileAdConfiguration syncedConfiguration(int status, String body) throws Exception {
		mServer = serve(status, body);
		FileAdConfiguration configuration = new FileAdConfiguration(url(mServer), null);
		configuration.syncConfiguration();
		// The result is awaited through its report line instead of being taken as done when
		// syncConfiguration returns.
		awaitReport("DownloadingConfig/Result=");
		return configuration;
	}

	@Test
	public void downloadedConfigurationIsParsedStoredAndLoadedAfterARestart() throws Exception {
		FileAdConfiguration configuration = syncedConfiguration(200, JSON);
		assertEquals("v7-été", configuration.getId());
		Map<AdConfigurationParameters, List<String>> map = configuration.getAdConfigurationMap();
		assertEquals(asList("Vungle", "AdColony"), map.get(new AdConfigurationParameters("*", "ANDROID", "VIDEO")));
		assertEquals(asList("MoPub"), map.get(new AdConfigurationParameters("EU", "ANDROID", "BANNER")));

		// Resets the statics as a restart would; the new instance gets its Id and map without
		// syncing, so both must come from what the first download stored.
		TestSupport.start();
		FileAdConfiguration restarted = new FileAdConfiguration(url(mServer), null);
		assertEquals("v7-été", restarted.getId());
		assertEquals(map, restarted.getAdConfigurationMap());
	}

	private String failureReason(int status, String body) throws Exception {
		// Each call starts clean, so the last report line belongs to this download.
		TestSupport.start();
		syncedConfiguration(status, body);
		// Keeps the text between "DownloadingConfig/Result=" and "/conn=", for example
		// "Failure/Reason=JSONNotFound" after a 404.
		return reports().get(reports().size() - 1).replaceAll(".*DownloadingConfig/Result=(.*)/conn=.*", "$1");
	}

	@Test
	public void failedDownloadsAreReportedWithTheirReasons() throws Exception {
		assertEquals("Failure/Reason=JSONInvalid", failureReason(200, "{not json"));
		// Valid JSON with an Id but no Config list still fails, and the report gives the Id as
		// Json=v8 in place of a reason.
		assertEquals("Failure/Json=v8", failureReason(200, "{\"Id\":\"v8\"}"));
		assertEquals("Failure/Reason=JSONNotFound", failureReason(404, ""));
		assertEquals("Failure/Reason=Unknown", failureReason(500, ""));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next failure, a 503, is reported as NoConnection rather than
		// Unknown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("Failure/Reason=NoConnection", failureReason(503, ""));
	}

	private long downloadsStarted() {
		// Counts the downloads that started rather than their results, so a sync that starts no
		// download adds nothing.
		return reports().stream().filter(line -> line.contains("DownloadingConfig/Started")).count();
	}

	@Test
	public void syncsAreThrottledUnlessDebugModeForcesThem() throws Exception {
		FileAdConfiguration configuration = syncedConfiguration(200, JSON);
		configuration.syncConfiguration();
		// Both syncs started a download, since DebugMode is on in the test settings.
		assertEquals(2, downloadsStarted());

		setting("DebugMode", "false");
		configuration = new FileAdConfiguration(url(mServer), null);
		configuration.syncConfiguration();
		configuration.syncConfiguration();
		// With DebugMode off, only one of the two syncs on the new instance started a download,
		// taking the count from 2 to 3.
		assertEquals(3, downloadsStarted());
	}
}
