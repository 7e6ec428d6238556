/*
 * Base contract for an ad configuration source: the constants are the media-type and OS values
 * used in lookup keys, and subclasses supply the key-to-provider-ID map, a sync action and an id.
 */
package com.dalrodex.ads;

import java.util.List;
import java.util.Map;

public abstract class AdConfiguration {

    public static final String MEDIA_TYPE_VIDEO = "VIDEO";
    public static final String MEDIA_TYPE_INCENTIVISED_VIDEO = "INCENTIVISED_VIDEO";
    public static final String MEDIA_TYPE_INTERSTITIAL = "INTERSTITIAL";
    public static final String MEDIA_TYPE_BANNER = "BANNER";

    public static final String ANDROID_DEVICE = "ANDROID";
    public static final String IOS_DEVICE = "IOS";

    public abstract Map<AdConfigurationParameters, List<String>> getAdConfigurationMap();

    public abstract void syncConfiguration();

    public abstract String getId();
}
