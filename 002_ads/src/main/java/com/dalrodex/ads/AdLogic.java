/*
 * Chooses which registered ad provider serves each media type (video, incentivised video,
 * interstitial, banner) for the user's location. initAdLogic reads the configuration map and, for
 * each media type, takes the provider-ID list of the user's country, else continent, else the "*"
 * entry. register stores providers under an ID-plus-suffix key and also appends the ID to a
 * per-type default list in registration order. Each get...Provider method walks the configured
 * list, or the default list when the configured one is null, and returns the first provider the
 * filter accepts that has an ad cached. initAdLogic and the getters both hold mLock, and a
 * configuration change rebuilds the lists through ConfigChangedListener.
 */
package com.dalrodex.ads;

import com.dalrodex.ads.logic.BannerFilter;
import com.dalrodex.ads.logic.IncentivisedVideoAdsFilter;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.ads.logic.VideoAdsFilter;
import com.dalrodex.services.location.Location;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdLogic {

    /**
     * Keys are provider ID plus a media suffix such as "_Video", so one provider object can be
     * stored once per media type it is registered for; entries are only ever added or replaced.
     */
    private Map<String, BaseAdProvider> mIdsToAdProvidersMap = new HashMap<String, BaseAdProvider>();
    /**
     * File-backed or mock configuration chosen in the constructor; supplies the
     * parameter-to-ID-list map and the configuration id.
     */
    private AdConfiguration mAdConfiguration;
    /**
     * Handed to FileAdConfiguration so that a configuration change re-runs initAdLogic.
     */
    private ConfigChangedListener mConfigChangedListener = new ConfigChangedListener();
    /**
     * Ordered ID lists picked from the configuration per media type. A null list makes the
     * matching getter fall back to the default list; an empty list makes it return null without
     * searching.
     */
    private List<String> mVideoProvidersIds;
    private List<String> mIncentivisedVideoProvidersIds;
    private List<String> mInterstitialProvidersIds;
    private List<String> mBannerProvidersIds;
    /**
     * Registration-order ID lists, appended by register and used only when the matching configured
     * list is null; the constructor creates them before anything can register.
     */
    private List<String> mDefaultVideoProvidersIds;
    private List<String> mDefaultIncentivisedVideoProvidersIds;
    private List<String> mDefaultInterstitialProvidersIds;
    private List<String> mDefaultBannerProvidersIds;
    /**
     * Guards the configured ID lists between initAdLogic, which can also run from the
     * configuration callback, and the provider getters.
     */
    private Object mLock = new Object();
    /**
     * Static and set from outside; read only when initAdLogic runs, so a new location takes effect
     * at the next initialization. While it is null, country and continent are null.
     */
    public static Location lastLocation = null;
    /**
     * Each media-type lookup that matches overwrites this and mConfigLocation, so after
     * initAdLogic they reflect the last of the four types to match. A lookup that matches nothing
     * leaves them unchanged.
     */
    private String mConfigOrigin = "GameDefault";
    private String mConfigLocation = "Unknown";

    /**
     * Inner, non-static class so its callback can reach this instance's initAdLogic.
     */
    public class ConfigChangedListener {
        public void onConfigChanged() {
            if (L.isEnabled()) {
                L.d("onConfigChanged listener - Config has changed! Re-initializing Ad Logic.");
            }
            initAdLogic();
        }
    }

    /**
     * Initializes AdLogic.
     *
     * @param adConfigUrl Ad Configuration file absolute path.
     *
     * If given adConfigUrl is NULL - Mock Ad Configuration object is created.
     */

    public AdLogic(String adConfigUrl) {
        // Both branches create the four default lists before initAdLogic, since register appends
        // to them.
        if (L.isEnabled()) {
            L.d("Initializing Ad Logic with Config URL: %s", adConfigUrl);
        }
        if (adConfigUrl != null) {
            mDefaultVideoProvidersIds = new ArrayList<String>();
            mDefaultIncentivisedVideoProvidersIds = new ArrayList<String>();
            mDefaultInterstitialProvidersIds = new ArrayList<String>();
            mDefaultBannerProvidersIds = new ArrayList<String>();
            mAdConfiguration = new FileAdConfiguration(adConfigUrl, mConfigChangedListener);
        } else {
            if (L.isEnabled()) {
                L.d("Using Mock Ad configuration");
            }
            mAdConfiguration = new MockAdConfiguration(adConfigUrl);

            mDefaultVideoProvidersIds = new ArrayList<String>();
            mDefaultIncentivisedVideoProvidersIds = new ArrayList<String>();
            mDefaultInterstitialProvidersIds = new ArrayList<String>();
            mDefaultBannerProvidersIds = new ArrayList<String>();
        }
        initAdLogic();
    }

    public void syncConfiguration() {
        mAdConfiguration.syncConfiguration();
    }

    public void initAdLogic() {
        synchronized (mLock) {
            if (L.isEnabled()) {
                L.d("Initializing Provider IDs used according to config map");
            }
            if (mVideoProvidersIds != null) {
                mVideoProvidersIds = null;
            }

            if (mIncentivisedVideoProvidersIds != null) {
                mIncentivisedVideoProvidersIds = null;
            }

            if (mBannerProvidersIds != null) {
                mBannerProvidersIds = null;
            }

            if (mInterstitialProvidersIds != null) {
                mInterstitialProvidersIds = null;
            }

            // OS is always the Android constant; country and continent are null when lastLocation
            // is unset.
            String os = getUserOS();
            String country = getUserCountry();
            String continent = getUserContinent();

            // The order of these calls matters for mConfigOrigin and mConfigLocation: banner is
            // resolved last, so when it matches, its level is what getConfigurationOrigin and
            // getSelectedLocation report.
            mVideoProvidersIds = loadOrderedProviderIds(AdConfiguration.MEDIA_TYPE_VIDEO, os, country, continent);
            mIncentivisedVideoProvidersIds = loadOrderedProviderIds(AdConfiguration.MEDIA_TYPE_INCENTIVISED_VIDEO, os, country, continent);
            mInterstitialProvidersIds = loadOrderedProviderIds(AdConfiguration.MEDIA_TYPE_INTERSTITIAL, os, country, continent);
            mBannerProvidersIds = loadOrderedProviderIds(AdConfiguration.MEDIA_TYPE_BANNER, os, country, continent);
        }
    }

    /**
     * Returns a new list holding the most specific matching IDs, an empty list when the
     * configuration has no map, or null when the map has none of the three keys for this media
     * type and OS.
     */
    private List<String> loadOrderedProviderIds(String mediaType, String os, String country, String continent) {
        if (L.isEnabled()) {
            L.d("Initializing providers for - Type: %s , OS: %s Country: %s, Continent: %s", mediaType, os, country, continent);
        }
        List<String> orderedProviderIds = new ArrayList<String>();
        Map<AdConfigurationParameters, List<String>> configMap = mAdConfiguration.getAdConfigurationMap();

        // Example: country "FR", continent "EU", type VIDEO: (FR, ANDROID, VIDEO) is tried first,
        // then (EU, ANDROID, VIDEO), then ("*", ANDROID, VIDEO); the first present entry wins even
        // if its list is empty, which then makes the getter return null.
        if (configMap != null) {
            AdConfigurationParameters countryConfig = new AdConfigurationParameters(country, os, mediaType);
            AdConfigurationParameters continentConfig = new AdConfigurationParameters(continent, os, mediaType);
            AdConfigurationParameters defaultConfig = new AdConfigurationParameters("*", os, mediaType);
            List<String> countryProvidersIds = configMap.get(countryConfig);
            List<String> continentProvidersIds = configMap.get(continentConfig);
            List<String> defaultProvidersIds = configMap.get(defaultConfig);
            if (countryProvidersIds != null) {
                if (L.isEnabled()) {
                    L.d("Loading providers based on country.");
                }
                mConfigOrigin = "Country";
                mConfigLocation = country;
                orderedProviderIds.addAll(countryProvidersIds);
            } else if (continentProvidersIds != null) {
                if (L.isEnabled()) {
                    L.d("Loading providers based on continent.");
                }
                mConfigOrigin = "Continent";
                mConfigLocation = continent;
                orderedProviderIds.addAll(continentProvidersIds);
            } else if (defaultProvidersIds != null) {
                if (L.isEnabled()) {
                    L.d("Loading providers based on default entries.", "Ads_Management");
                }
                mConfigOrigin = "Default";
                mConfigLocation = "*";
                orderedProviderIds.addAll(defaultProvidersIds);
            } else {
                // Returning null rather than an empty list makes the getter fall back to providers
                // registered in code.
                if (L.isEnabled()) {
                    L.e("No default entries available! Check the config file. (Using bootstrap configuration...)");
                }
                return null;
            }
        }
        // Reached with an empty list when the map is null, so the getters treat every media type
        // as configured empty.
        return orderedProviderIds;
    }

    /**
     * Returns the first video provider, in configured order or else registration order, that the
     * filter accepts and that has a cached ad. Returns null when the configured list is empty, and
     * throws ProviderUnavailableException when the search finds nothing, including when the
     * default list is empty.
     */
    public VideoAdProvider getVideoAdProvider(VideoAdsFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
        synchronized (mLock) {
            VideoAdProvider provider = null;
            Iterator<String> iterator = null;

            if (mVideoProvidersIds != null) {
                if (mVideoProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("Video providers list configured to be empty. Skipping...");
                    }
                    return null;
                }
                if (L.isEnabled()) {
                    L.d("Searching for an available video ad provider...");
                }
                iterator = mVideoProvidersIds.iterator();
            } else {
                if (L.isEnabled()) {
                    L.d("Video providers not initialized from config file. Searching for any available registered provider...");
                }
                iterator = mDefaultVideoProvidersIds.iterator();
            }

            // priority is the 1-based position in the ID list and also counts IDs with no
            // registered provider, so reported priorities match the list. Example: list [a, x, b]
            // with x unregistered: a reports Priority=1 and b reports Priority=3.
            int priority = 0;
            while (iterator.hasNext()) {
                priority++;
                // The suffix must match the one used by register(VideoAdProvider); an ID that was
                // never registered as a video provider is skipped here.
                String mapKey = iterator.next() + "_Video";
                VideoAdProvider p = (VideoAdProvider) mIdsToAdProvidersMap.get(mapKey);

                if (p == null) {
                    if (L.isEnabled()) {
                        L.e("Provider Key doesn't exist: %s. Please check config file.", mapKey);
                    }
                    continue;
                }
                if (L.isEnabled()) {
                    L.d("Checking provider: %s", p.getId());
                }
                // The filter is tested first, so a rejected provider's cache is not queried by
                // this condition.
                if (filter.accept(p) && p.hasCachedVideoAd()) {
                    if (L.isEnabled()) {
                        L.d("Provider accepted");
                    }
                    provider = p;
                    break;
                } else {
                    // At most one result is reported per skipped provider: NotApplicable when the
                    // filter rejects it, otherwise NotCached. placementAnalytic is joined straight
                    // after the priority digits, so any separator has to come from it.
                    if (!filter.accept(p) && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + priority + placementAnalytic + "/MediaType=Video/AdProvider=" + p.getId());
                    } else if (!p.hasCachedVideoAd() && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotCached/Priority=" + priority + placementAnalytic + "/MediaType=Video/AdProvider=" + p.getId());
                    }
                }
            }
            if (provider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }
            return provider;
        }
    }

    /**
     * Same search as getVideoAdProvider for incentivised videos, keyed with "_IncentivisedVideo"
     * and checked with hasCachedIncentivisedVideoAd.
     */
    public IncentivisedVideoAdProvider getIncentivisedVideoAdProvider(IncentivisedVideoAdsFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
        synchronized (mLock) {
            IncentivisedVideoAdProvider provider = null;
            Iterator<String> iterator = null;

            if (mIncentivisedVideoProvidersIds != null) {
                if (mIncentivisedVideoProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("Incentivised video providers list configured to be empty. Skipping...");
                    }
                    return null;
                }
                if (L.isEnabled()) {
                    L.d("Searching for an available incentivised video ad provider...");
                }
                iterator = mIncentivisedVideoProvidersIds.iterator();
            } else {
                if (L.isEnabled()) {
                    L.d("Incentivised video providers not initialized from config file. Searching for any available registered provider...");
                }
                iterator = mDefaultIncentivisedVideoProvidersIds.iterator();
            }

            // Position counter for the reports; unregistered IDs still advance it.
            int priority = 0;
            while (iterator.hasNext()) {
                priority++;
                String mapKey = iterator.next() + "_IncentivisedVideo";
                IncentivisedVideoAdProvider p = (IncentivisedVideoAdProvider) mIdsToAdProvidersMap.get(mapKey);
                if (p == null) {
                    if (L.isEnabled()) {
                        L.e("Provider Key doesn't exist: %s. Please check config file.", mapKey);
                    }
                    continue;
                }
                if (L.isEnabled()) {
                    L.d("Checking provider: %s", p.getId());
                }
                if (filter.accept(p) && p.hasCachedIncentivisedVideoAd()) {
                    if (L.isEnabled()) {
                        L.d("Provider accepted");
                    }
                    provider = p;
                    break;
                } else {
                    // Reports carry MediaType=IncentivisedVideo, which separates them from plain
                    // video results.
                    if (!filter.accept(p) && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + priority + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=" + p.getId());
                    } else if (!p.hasCachedIncentivisedVideoAd() && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotCached/Priority=" + priority + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=" + p.getId());
                    }
                }
            }
            if (provider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }
            return provider;
        }
    }

    /**
     * Same search for interstitials, using the "_Interstitial" key suffix and
     * hasCachedInterstitial.
     */
    public InterstitialProvider getInterstitialProvider(InterstitialFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
        synchronized (mLock) {
            InterstitialProvider provider = null;
            Iterator<String> iterator = null;

            if (mInterstitialProvidersIds != null) {
                if (mInterstitialProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("Interstitial providers list configured to be empty. Skipping...");
                    }
                    return null;
                }
                if (L.isEnabled()) {
                    L.d("Searching for an available interstitial provider...");
                }
                iterator = mInterstitialProvidersIds.iterator();
            } else {
                if (L.isEnabled()) {
                    L.d("Interstitial providers not initialized from config file. Searching for any available registered provider...");
                }
                iterator = mDefaultInterstitialProvidersIds.iterator();
            }

            int priority = 0;
            while (iterator.hasNext()) {
                priority++;
                // An ID only resolves here if register(InterstitialProvider) stored it;
                // registering the same ID for another media type does not count.
                String mapKey = iterator.next() + "_Interstitial";
                InterstitialProvider p = (InterstitialProvider) mIdsToAdProvidersMap.get(mapKey);
                if (p == null) {
                    if (L.isEnabled()) {
                        L.e("Provider Key doesn't exist: %s. Please check config file.", mapKey);
                    }
                    continue;
                }
                if (L.isEnabled()) {
                    L.d("Checking provider: %s", p.getId());
                }
                if (filter.accept(p) && p.hasCachedInterstitial()) {
                    if (L.isEnabled()) {
                        L.d("Provider accepted");
                    }
                    provider = p;
                    break;
                } else {
                    if (!filter.accept(p) && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + priority + placementAnalytic + "/MediaType=Interstitial/AdProvider=" + p.getId());
                    } else if (!p.hasCachedInterstitial() && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotCached/Priority=" + priority + placementAnalytic + "/MediaType=Interstitial/AdProvider=" + p.getId());
                    }
                }
            }
            // Thrown after every listed ID was skipped, rejected or uncached; callers have to tell
            // this apart from the null returned for an empty configured list.
            if (provider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }
            return provider;
        }
    }

    /**
     * Same search for banners, using the "_Banner" suffix and hasCachedBanner; its log lines carry
     * an "Ads_Management" tag, and a missing key is logged at debug level rather than as an error.
     */
    public BannerProvider getBannerProvider(BannerFilter filter, String placementAnalytic, boolean reportDisplayAdAnalytic) throws ProviderUnavailableException {
        synchronized (mLock) {
            BannerProvider provider = null;
            Iterator<String> iterator = null;

            if (mBannerProvidersIds != null) {
                if (mBannerProvidersIds.isEmpty()) {
                    if (L.isEnabled()) {
                        L.d("%s - Banner providers list configured to be empty. Skipping...", "Ads_Management");
                    }
                    return null;
                }
                if (L.isEnabled()) {
                    L.d("%s - Searching for an available banner provider...", "Ads_Management");
                }
                iterator = mBannerProvidersIds.iterator();
            } else {
                if (L.isEnabled()) {
                    L.d("%s - Banner providers not initialized from config file. Searching for any available registered provider...", "Ads_Management");
                }
                iterator = mDefaultBannerProvidersIds.iterator();
            }

            int priority = 0;
            while (iterator.hasNext()) {
                priority++;
                String mapKey = iterator.next() + "_Banner";
                BannerProvider p = (BannerProvider) mIdsToAdProvidersMap.get(mapKey);
                if (p == null) {
                    if (L.isEnabled()) {
                        L.d("%s - Provider Key doesn't exist: %s. Please check config file.", "Ads_Management", mapKey);
                    }
                    continue;
                }
                if (L.isEnabled()) {
                    L.d("%s - Checking provider: %s", "Ads_Management", p.getId());
                }
                // A banner provider is chosen only if it already has a banner cached; nothing here
                // requests one.
                if (filter.accept(p) && p.hasCachedBanner()) {
                    if (L.isEnabled()) {
                        L.d("%s - Provider accepted", "Ads_Management");
                    }
                    provider = p;
                    break;
                } else {
                    if (!filter.accept(p) && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotApplicable/Priority=" + priority + placementAnalytic + "/MediaType=Banner/AdProvider=" + p.getId());
                    } else if (!p.hasCachedBanner() && reportDisplayAdAnalytic) {
                        AdManager.report("DisplayAd/Result=NotCached/Priority=" + priority + placementAnalytic + "/MediaType=Banner/AdProvider=" + p.getId());
                    }
                }
            }
            if (provider == null) {
                throw new ProviderUnavailableException("None of the valid providers are available");
            }
            return provider;
        }
    }

    /**
     * Reads the static field once into a local, so the null check and the read both see the same
     * object.
     */
    private String getUserCountry() {
        Location location = lastLocation;
        String countryCode = null;
        if (location != null) {
            countryCode = location.getmCountryCode();
        }
        return countryCode;
    }

    /**
     * Returns null without a location; the continent key then also holds null.
     */
    private String getUserContinent() {
        if (lastLocation == null) {
            return null;
        } else {
            return lastLocation.getmContinentCode();
        }
    }

    /**
     * Always the Android constant, so configuration entries for any other OS value are never
     * matched.
     */
    private String getUserOS() {
        return AdConfiguration.ANDROID_DEVICE;
    }

    /**
     * Stores the provider under its ID plus "_Banner" and appends the ID to the banner default
     * list. Registering the same ID twice replaces the map entry but lists the ID twice in the
     * default order.
     */
    public void register(BannerProvider adProvider) {
        mIdsToAdProvidersMap.put(adProvider.getId() + "_Banner", adProvider);
        mDefaultBannerProvidersIds.add(adProvider.getId());
    }

    /**
     * Registration order sets the fallback priority used when the configuration yields no video
     * list for this location.
     */
    public void register(VideoAdProvider adProvider) {
        mIdsToAdProvidersMap.put(adProvider.getId() + "_Video", adProvider);
        mDefaultVideoProvidersIds.add(adProvider.getId());
    }

    public void register(IncentivisedVideoAdProvider adProvider) {
        mIdsToAdProvidersMap.put(adProvider.getId() + "_IncentivisedVideo", adProvider);
        mDefaultIncentivisedVideoProvidersIds.add(adProvider.getId());
    }

    public void register(InterstitialProvider adProvider) {
        mIdsToAdProvidersMap.put(adProvider.getId() + "_Interstitial", adProvider);
        mDefaultInterstitialProvidersIds.add(adProvider.getId());
    }

    /**
     * Lists each distinct provider once, even when one object is registered for several media
     * types; duplicates are found with contains, which uses equals, and the order follows HashMap
     * iteration rather than registration.
     */
    public List<BaseAdProvider> getRegisteredProviders() {
        List<BaseAdProvider> providers = new ArrayList<BaseAdProvider>();
        for (BaseAdProvider currentProvider : mIdsToAdProvidersMap.values()) {
            if (!providers.contains(currentProvider)) {
                providers.add(currentProvider);
            }
        }
        return providers;
    }

    /**
     * "Country", "Continent" or "Default" from the latest matching lookup, or "GameDefault" if no
     * lookup has matched since construction.
     */
    public String getConfigurationOrigin() {
        return mConfigOrigin;
    }

    /**
     * Delegates to the configuration object, so the value depends on whether the file or mock
     * configuration is in use.
     */
    public String getConfigurationId() {
        return mAdConfiguration.getId();
    }

    /**
     * Country or continent code, or "*", set together with the configuration origin; "Unknown"
     * until a lookup matches.
     */
    public String getSelectedLocation() {
        return mConfigLocation;
    }
}
