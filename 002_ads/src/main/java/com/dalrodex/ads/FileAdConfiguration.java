package com.dalrodex.ads;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.services.storage.StorageServices;
import com.dalrodex.utils.AndroidDownloader;
import com.dalrodex.utils.AndroidDownloaderCallback;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad configuration downloaded as JSON from mConfigSyncUrl and cached in persistent storage under
 * ADS_CONFIG_STORAGE_KEY. This makes the last saved rules available before any sync completes.
 */
public class FileAdConfiguration extends AdConfiguration {

    // Static Members

    private static final String ADS_CONFIG_STORAGE_KEY = "AdsConfig";
    /**
     * Passed unchanged to AndroidDownloader as the download timeout.
     */
    private static final int JSON_DOWNLOAD_TIMEOUT = 10000;

    public static final String JSON_KEY_ID = "Id";
    public static final String JSON_KEY_ROOT = "Config";
    public static final String JSON_KEY_LOCATION = "Location";
    public static final String JSON_KEY_OS = "OS";
    public static final String JSON_KEY_MEDIA_TYPE = "MediaType";
    public static final String JSON_KEY_PROVIDERS = "Providers";

    // Members

    private final int MIN_INTERVAL_BETWEEN_SYNCS;

    /**
     * Starts at 0, so the first syncConfiguration call always passes the interval check.
     */
    private long mLastSyncMillis = 0;
    private String mJsonId;
    private String mConfigSyncUrl;

    /**
     * Keyed by location, OS and media type; each value is the ordered provider ID list.
     * getAdConfigurationMap returns this same instance, so callers see later loads and syncs.
     */
    private Map<AdConfigurationParameters, List<String>> mAdConfigurationParametersStringMap;
    private AdLogic.ConfigChangedListener mConfigChangedListener;

    // Methods

    public FileAdConfiguration(String configSyncUrl, AdLogic.ConfigChangedListener listener) {

        // The stored config is loaded here, so the map holds the last saved rules from
        // construction on. The listener is not called for this load.
        mAdConfigurationParametersStringMap = new HashMap<AdConfigurationParameters, List<String>>();
        // Compared against differences of System.currentTimeMillis(), so this value is in
        // milliseconds.
        MIN_INTERVAL_BETWEEN_SYNCS = DalrodexConfig.getInstance().getAdsMinIntervalBetweenSyncs();

        if (L.isEnabled())
            L.d("%s - Initializing File Ad Configuration", "Ads_Management");

        mConfigSyncUrl = configSyncUrl;
        mConfigChangedListener = listener;

        // Load configuration from persistent storage.

        loadConfigurationFromPersistentStorage();
    }

    @Override
    public void syncConfiguration() {

        // Check if enough time has passed since last sync. If so, proceed.

        long currentTimeMillis = System.currentTimeMillis();

        // Debug mode skips the throttle and downloads on every call.
        if ((currentTimeMillis - mLastSyncMillis >= MIN_INTERVAL_BETWEEN_SYNCS) || DalrodexConfig.getInstance().getDebugMode()) {

            // If debug is enabled and not enough time has passed, force sync.
            if (L.isEnabled()) {
                if (currentTimeMillis - mLastSyncMillis >= MIN_INTERVAL_BETWEEN_SYNCS)
                    L.d("%s - Time between syncs is larger than minimum interval. Starting AdsConfig sync...", "Ads_Management");
                else
                    L.d("%s - Debug Enabled Forcing AdsConfig sync...", "Ads_Management");
            }

            // The sync time is recorded when the download starts, not when it succeeds. A failed
            // or invalid download therefore still blocks further syncs until the interval passes.
            AdManager.report("DownloadingConfig/Started");

            // Perform asynchronous download of JSON config file.

            AndroidDownloader.asyncDownloadFileAsString(mConfigSyncUrl, JSON_DOWNLOAD_TIMEOUT, new ConfigSyncCallback());

            // Set last sync time to current time.

            mLastSyncMillis = currentTimeMillis;

        } else if (L.isEnabled())
            L.d("%s - Not enough time has passed since last sync, skipping sync!", "Ads_Management");

    }

    private class ConfigSyncCallback implements AndroidDownloaderCallback {

        @Override
        public void downloadCompleted(String data) {

            JSONObject jsonConfig = null;

            if (L.isEnabled())
                L.d("Download completed.", "Ads_Management");

            try {
                // Invalid JSON is reported and dropped, and the current map and stored copy stay
                // as they are.
                jsonConfig = new JSONObject(data);
            } catch (JSONException e) {
                if (L.isEnabled())
                    L.e(e, "%s - Failed to parse JSON file", "Ads_Management");
                AdManager.report("DownloadingConfig/Result=Failure/Reason=JSONInvalid");
                return;
            }

            if (jsonConfig != null) {
                try {
                    // Order matters: parsing sets mJsonId and fills the map, which the save then
                    // writes, and the listener runs only after storage holds the new config. If
                    // parsing throws part way, the new mJsonId stays in memory but is not saved,
                    // and the rules stay as they were.
                    parseConfiguration(jsonConfig);
                    AdManager.report("DownloadingConfig/Result=Success/Json=" + jsonConfig.getString("Id"));
                    saveConfigurationToPersistentStorage();
                    if (mConfigChangedListener != null)
                        mConfigChangedListener.onConfigChanged();
                } catch (JSONException e) {
                    AdManager.report("DownloadingConfig/Result=Failure/Json=" + jsonConfig.optString("Id"));
                }
            }

        }

        @Override
        public void downloadFailed(int httpErrorCode) {

            if (L.isEnabled())
                L.d("%s - Config JSON file download failed, see errors above.", "Ads_Management");

            // Report failure in download and reason.

            String failureReason = "Unknown";

            // 404 maps to JSONNotFound. Any other code is reported as NoConnection when the device
            // is offline, otherwise as Unknown.
            switch (httpErrorCode) {

                case 404:
                    failureReason = "JSONNotFound";
                    break;

                default:

                    AndroidUtils.CONNECTION_TYPE connType = AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext());

                    if (connType == AndroidUtils.CONNECTION_TYPE.Offline)
                        failureReason = "NoConnection";

                    break;
            }

            AdManager.report("DownloadingConfig/Result=Failure/Reason=" + failureReason);
        }
    }

    /**
     * Loads the ads configuration from persistent storage.
     *
     * @return True if load was successful, false otherwise
     */
    private boolean loadConfigurationFromPersistentStorage() {

        if (L.isEnabled())
            L.d("%s - Loading ad configuration from persistent storage...", "Ads_Management");

        // Load stored location from persistent storage.

        AdLogic.lastLocation = ServicesProvider.instance.getLocationServices().loadLocationFromPersistentStorage();

        // See if storage has an existing ads configuration.

        StorageServices storage = ServicesProvider.instance.getStorageServices();

        // The location above is loaded even when no ad config is stored.
        if (storage.propertyExists(ADS_CONFIG_STORAGE_KEY)) {

            // Clear existing values first.
            mAdConfigurationParametersStringMap.clear();

            // The map was cleared first, so stored entries replace in-memory ones rather than
            // merge. Layout, all ints big-endian as ByteBuffer defaults and lengths in UTF-8 bytes:
            // [int len][ID], then per entry [int len][location][int len][OS][int len][media type]
            // [int count] and count times [int len][provider ID]. Data not in this layout makes
            // ByteBuffer throw BufferUnderflowException, which is not caught here.
            byte[] configBytesData = storage.getProperty(ADS_CONFIG_STORAGE_KEY);
            ByteBuffer ser = ByteBuffer.wrap(configBytesData);

            // Read JSON ID

            int jsonIdLength = ser.getInt();
            byte[] jsonIdBytes = new byte[jsonIdLength];
            ser.get(jsonIdBytes);
            String jsonId = new String(jsonIdBytes, StandardCharsets.UTF_8);

            // Entries run until the buffer is exhausted; no entry count is stored.
            while (ser.hasRemaining()) {

                // Location Field
                int locationFieldLen = ser.getInt();
                byte[] locationFieldBytes = new byte[locationFieldLen];
                ser.get(locationFieldBytes);
                String locationField = new String(locationFieldBytes, StandardCharsets.UTF_8);

                // OS Field
                int osFieldLen = ser.getInt();
                byte[] osFieldBytes = new byte[osFieldLen];
                ser.get(osFieldBytes);
                String osField = new String(osFieldBytes, StandardCharsets.UTF_8);

                // Media Type Field
                int mediaTypeFieldLen = ser.getInt();
                byte[] mediaTypeFieldBytes = new byte[mediaTypeFieldLen];
                ser.get(mediaTypeFieldBytes);
                String mediaTypeField = new String(mediaTypeFieldBytes, StandardCharsets.UTF_8);

                // Read Providers list.
                int providersCount = ser.getInt();

                // Read each entry of the config array structure.
                List<String> providerIdsVector = new ArrayList<String>();

                for (int i = 0; i < providersCount; ++i) {
                    // Read Provider ID length and data.
                    int providerIdLen = ser.getInt();
                    byte[] providerIdFieldBytes = new byte[providerIdLen];
                    ser.get(providerIdFieldBytes);
                    String providerIdField = new String(providerIdFieldBytes, StandardCharsets.UTF_8);

                    // Add value to vector
                    providerIdsVector.add(providerIdField);
                }

                // Add entry to local map.

                mJsonId = jsonId;
                // mJsonId is assigned only inside this loop, so stored data with an ID but no
                // entries leaves it unchanged.
                AdConfigurationParameters adConfig = new AdConfigurationParameters(locationField, osField, mediaTypeField);

                if (L.isEnabled())
                    L.d("%s - Reading entry - JSON id: %s , Location: %s OS: %s, MediaType: %s", "Ads_Management", jsonId, locationField, osField, mediaTypeField);

                mAdConfigurationParametersStringMap.put(adConfig, providerIdsVector);
            }

            if (L.isEnabled())
                L.d("%s - Finished loading ad configuration from storage", "Ads_Management");

            return true;

        }

        if (L.isEnabled())
            L.d("%s - No ad configuration found in persistent storage!", "Ads_Management");

        return false;
    }

    /**
     * Saves the ads configuration to persistent storage.
     */
    private void saveConfigurationToPersistentStorage() {

        // Calculate required memory for serialized buffer
        int bufferSize = 0;

        // mJsonId must be non-null here; this is only called after parseConfiguration has set it.
        // Example size: ID "A1" takes 4 + 2 = 6 bytes, and an entry "*", "ANDROID", "VIDEO" with
        // provider "Vungle" takes (4+1) + (4+7) + (4+5) + 4 + (4+6) = 39, so 45 bytes in total.
        StorageServices storage = ServicesProvider.instance.getStorageServices();

        if (L.isEnabled())
            L.d("%s - Saving ad configuration to persistent storage...", "Ads_Management");

        // Length of JSON ID integer
        bufferSize += 4;
        // Length of JSON ID bytes, as UTF-8 writes them
        bufferSize += mJsonId.getBytes(StandardCharsets.UTF_8).length;

        // This sizing pass and the write pass below walk the same map. It must not change between
        // them, or the writes will not match the allocated size.
        for (Map.Entry<AdConfigurationParameters, List<String>> configEntry : mAdConfigurationParametersStringMap.entrySet()) {
            AdConfigurationParameters configParams = configEntry.getKey();
            // Length of location field integer and bytes.
            bufferSize += 4 + configParams.getLocationCode().getBytes(StandardCharsets.UTF_8).length;
            // Length of OS field integer and bytes.
            bufferSize += 4 + configParams.getOperatingSystem().getBytes(StandardCharsets.UTF_8).length;
            // Length of media type field integer and bytes.
            bufferSize += 4 + configParams.getMediaType().getBytes(StandardCharsets.UTF_8).length;
            // Amount of providers list.
            bufferSize += 4;
            List<String> providersList = configEntry.getValue();

            for (String providerId : providersList)
                bufferSize += 4 + providerId.getBytes(StandardCharsets.UTF_8).length;

        }

        // Remove original configuration data.
        if (storage.propertyExists(ADS_CONFIG_STORAGE_KEY))
            storage.removeProperty(ADS_CONFIG_STORAGE_KEY);

        // Allocate result buffer.
        ByteBuffer ser = ByteBuffer.allocate(bufferSize);

        // Write to allocated result buffer.
        try {
            // Write JSON ID field length and data.
            ser.putInt(mJsonId.getBytes("UTF-8").length);
            ser.put(mJsonId.getBytes("UTF-8"));

            for (Map.Entry<AdConfigurationParameters, List<String>> configEntry : mAdConfigurationParametersStringMap.entrySet()) {
                AdConfigurationParameters configParams = configEntry.getKey();

                // Write location field length and data.
                ser.putInt(configParams.getLocationCode().getBytes("UTF-8").length);
                ser.put(configParams.getLocationCode().getBytes("UTF-8"));

                // Write OS field length and data.
                ser.putInt(configParams.getOperatingSystem().getBytes("UTF-8").length);
                ser.put(configParams.getOperatingSystem().getBytes("UTF-8"));

                // Write media type field lenght and data.
                ser.putInt(configParams.getMediaType().getBytes("UTF-8").length);
                ser.put(configParams.getMediaType().getBytes("UTF-8"));

                List<String> providersList = configEntry.getValue();

                // Amount of providers list.
                ser.putInt(providersList.size());

                for (String providerId : providersList) {
                    // Write provider length and data.
                    ser.putInt(providerId.getBytes("UTF-8").length);
                    ser.put(providerId.getBytes("UTF-8"));
                }
            }
        } catch (IOException e1) {
            // getBytes throws UnsupportedEncodingException, an IOException. UTF-8 is always
            // available in Java, so this is not expected.
            throw new RuntimeException("UTF-8 encoding not supported");
        }

        // Write ads configuration data to persistent storage.
        try {
            // The old property was removed above, so if this write fails nothing is stored until
            // the next successful save.
            storage.setProperty(ADS_CONFIG_STORAGE_KEY, ser.array());
        } catch (IOException e) {
            if (L.isEnabled())
                L.e("%s - Unable to write config data to persistent storage", "Ads_Management");
        }

    }


    /**
     * Plain method that gathers the JSON data into a structure and parses it
     * No verification is done on the parsed data
     *
     * @param jsonConfig JSONObject holding the config ID and the config rules array
     */
    private void parseConfiguration(JSONObject jsonConfig) throws JSONException {

        if (L.isEnabled())
            L.d("%s - Starting parse of the downloaded JSON config file...", "Ads_Management");

        mJsonId = jsonConfig.getString(JSON_KEY_ID);

        if (mJsonId == null) {
            if (L.isEnabled())
                L.e("%s - Unable to parse JSON ID in JSON", "Ads_Management");
            throw new JSONException("Missing JSON ID");
        }

        JSONArray configRules = jsonConfig.getJSONArray(JSON_KEY_ROOT);

        if (configRules == null) {
            if (L.isEnabled())
                L.e("%s - Unable to parse ads config array in JSON", "Ads_Management");
            throw new JSONException("Missing config entries array");
        }

        // The parsed rules replace the map's contents once all of them are read, so rules that an
        // earlier config had and this JSON drops are gone.
        Map<AdConfigurationParameters, List<String>> parsedRules = new HashMap<AdConfigurationParameters, List<String>>();
        for (int i = 0; i < configRules.length(); i++) {

            JSONObject rule = configRules.getJSONObject(i);
            if (rule == null) {
                if (L.isEnabled())
                    L.e("%s - Unable to parse rule no. %s in config JSON", "Ads_Management", i + 1);
                continue;
            }

            // A missing key makes getString throw JSONException, which aborts the whole parse, not
            // just this rule.
            String locationCode = rule.getString(JSON_KEY_LOCATION);
            String mediaType = rule.getString(JSON_KEY_MEDIA_TYPE);
            String operatingSystem = rule.getString(JSON_KEY_OS);
            String providers = rule.getString(JSON_KEY_PROVIDERS);

            if (locationCode == null || operatingSystem == null || mediaType == null || providers == null) {
                if (L.isEnabled())
                    L.e("%s - Unable to parse values of rule no. %d in config JSON", "Ads_Management", i + 1);
                continue;
            }

            // Split on commas with no trimming, keeping order. "MoPub,Chartboost" gives [MoPub,
            // Chartboost], "MoPub, Chartboost" gives [MoPub, " Chartboost"], and "" gives one
            // empty ID.
            String[] providersArray = providers.split(",");
            List<String> providersVector = new ArrayList<String>();

            for (String string : providersArray)
                providersVector.add(string);

            L.d("%s - Parsed entry - Location: %s, OS: %s, MediaType: %s", "Ads_Management", locationCode, operatingSystem, mediaType);

            AdConfigurationParameters adConfigParams = new AdConfigurationParameters(locationCode, operatingSystem, mediaType);
            parsedRules.put(adConfigParams, providersVector);
        }
        mAdConfigurationParametersStringMap.clear();
        mAdConfigurationParametersStringMap.putAll(parsedRules);
    }

    @Override
    public Map<AdConfigurationParameters, List<String>> getAdConfigurationMap() {
        // Returns the live map, not a copy; changes made by callers are written on the next save.
        return mAdConfigurationParametersStringMap;
    }

    @Override
    public String getId() {
        return mJsonId;
    }

}
