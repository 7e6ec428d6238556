/*
 * Supplies a fixed ad configuration instead of a downloaded one. The constructor fills one map
 * with three rules, each for location "*" and OS "ANDROID", mapping a media type to provider names
 * in the order they were added, and the getters return that map and a null ID.
 */
package com.dalrodex.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockAdConfiguration extends AdConfiguration {

    private final Map<AdConfigurationParameters, List<String>> mMap;

    public MockAdConfiguration(String configSyncUrl) {
        mMap = new HashMap<AdConfigurationParameters, List<String>>();

        List<String> vungle = new ArrayList<String>();
        vungle.add("Vungle");
        mMap.put(new AdConfigurationParameters("*", "ANDROID", "VIDEO"), vungle);

        List<String> mopubChartboost = new ArrayList<String>();
        mopubChartboost.add("MoPub");
        mopubChartboost.add("Chartboost");
        mMap.put(new AdConfigurationParameters("*", "ANDROID", "INTERSTITIAL"), mopubChartboost);

        List<String> mopub = new ArrayList<String>();
        mopub.add("MoPub");
        mMap.put(new AdConfigurationParameters("*", "ANDROID", "BANNER"), mopub);
    }

    /**
     * Syncing does nothing, so this class never changes the map after the constructor fills it.
     */
    @Override
    public void syncConfiguration() {

    }

    @Override
    public Map<AdConfigurationParameters, List<String>> getAdConfigurationMap() {
        return mMap;
    }

    @Override
    public String getId() {
        // No configuration ID exists here, so callers always get null.
        return null;
    }
}
