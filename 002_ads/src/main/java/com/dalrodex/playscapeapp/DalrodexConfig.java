/*
 * Loads one Properties set from the class path on the first getInstance call and serves typed
 * getters over it. Strings come back as stored, ints are trimmed and parsed with a fallback
 * default, and DebugMode is parsed as a boolean. A missing resource leaves the set empty, so each
 * getter then returns its null, default or false. The instance is never reloaded within a process.
 */
package com.dalrodex.playscapeapp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from dalrodex.properties at the root of the app's class path. Each
 * key is named as its getter without "get" (e.g. AdsConfigUrl). A missing id or URL is null, a
 * missing timing takes its default below, and a missing DebugMode is false.
 */
public class DalrodexConfig {

	private static final String SETTINGS_FILE = "dalrodex.properties";

	/**
	 * This value and the next are in milliseconds: 5000 is five seconds and 60000 is one minute.
	 */
	private static final int DEFAULT_ADS_DELAY_INTERVAL_BETWEEN_FAILURES_MS = 5000;
	private static final int DEFAULT_ADS_MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS = 60000;
	/**
	 * In milliseconds: 3600000 is one hour.
	 */
	private static final int DEFAULT_ADS_MIN_INTERVAL_BETWEEN_SYNCS = 3600000;
	/**
	 * This value and the next are in seconds, 30 and 60.
	 */
	private static final int DEFAULT_ADS_RETRY_WAIT_SECS = 30;
	private static final int DEFAULT_ADS_REFRESH_INTERVAL_SECS = 60;

	private static DalrodexConfig sInstance;

	private final Properties mProperties = new Properties();

	private DalrodexConfig() {
		// The class loader resolves the name from the class-path root. A null stream means the
		// file is absent, and every key stays unset.
		InputStream in = DalrodexConfig.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
		if (in != null) {
			try {
				mProperties.load(in);
				in.close();
			} catch (IOException e) {
				// The exception leaves the constructor before sInstance is assigned, so sInstance
				// stays null and a later getInstance call tries to read the file again.
				throw new RuntimeException("Unable to read " + SETTINGS_FILE, e);
			}
		}
	}

	/**
	 * Synchronized, so concurrent first calls still build only one instance.
	 */
	public static synchronized DalrodexConfig getInstance() {
		if (sInstance == null) {
			sInstance = new DalrodexConfig();
		}
		return sInstance;
	}

	private String getString(String key) {
		return mProperties.getProperty(key);
	}

	private int getInt(String key, int defaultValue) {
		String value = mProperties.getProperty(key);
		// Only surrounding whitespace is tolerated: " 5000 " parses to 5000, while "5s" throws
		// NumberFormatException to the caller. An empty value also throws rather than taking the
		// default.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public String getAdsConfigUrl() {
		return getString("AdsConfigUrl");
	}

	public String getVungleAppId() {
		return getString("VungleAppId");
	}

	public String getAdColonyAppId() {
		return getString("AdColonyAppId");
	}

	public String getAdColonyVideoZoneId() {
		return getString("AdColonyVideoZoneId");
	}

	public String getAdColonyIncentivisedVideoZoneId() {
		return getString("AdColonyIncentivisedVideoZoneId");
	}

	public String getStartAppDeveloperId() {
		return getString("StartAppDeveloperId");
	}

	public String getStartAppAppId() {
		return getString("StartAppAppId");
	}

	public String getChartboostAppId() {
		return getString("ChartboostAppId");
	}

	public String getChartboostAppSignature() {
		return getString("ChartboostAppSignature");
	}

	public String getMillennialMediaAppId() {
		return getString("MillennialMediaAppId");
	}

	public String getAdMobBannersAdUnitId() {
		return getString("AdMobBannersAdUnitId");
	}

	public String getAdMobInterstitialsAdUnitId() {
		return getString("AdMobInterstitialsAdUnitId");
	}

	public String getAdMobTestDeviceId() {
		return getString("AdMobTestDeviceId");
	}

	public String getMoPubInterstitialId() {
		return getString("MoPubInterstitialId");
	}

	public String getMoPubBannerId() {
		return getString("MoPubBannerId");
	}

	public int getAdsDelayIntervalBetweenFailuresMs() {
		return getInt("AdsDelayIntervalBetweenFailuresMs", DEFAULT_ADS_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
	}

	public int getAdsMaxDelayIntervalBetweenFailuresMs() {
		return getInt("AdsMaxDelayIntervalBetweenFailuresMs", DEFAULT_ADS_MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
	}

	/**
	 * In milliseconds.
	 */
	public int getAdsMinIntervalBetweenSyncs() {
		// The default is 3600000, which is one hour.
		return getInt("AdsMinIntervalBetweenSyncs", DEFAULT_ADS_MIN_INTERVAL_BETWEEN_SYNCS);
	}

	public int getAdsRetryWaitSecs() {
		return getInt("AdsRetryWaitSecs", DEFAULT_ADS_RETRY_WAIT_SECS);
	}

	public int getAdsRefreshIntervalSecs() {
		return getInt("AdsRefreshIntervalSecs", DEFAULT_ADS_REFRESH_INTERVAL_SECS);
	}

	public boolean getDebugMode() {
		// parseBoolean is true only for "true" in any letter case, so a missing key, "yes" or "1"
		// all give false.
		return Boolean.parseBoolean(getString("DebugMode"));
	}
}
