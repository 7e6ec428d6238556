/*
 * Builds ad provider adapters by class name through reflection, so an adapter class only has to be
 * present at run time. getAdProvider loads the class by its fully qualified name, compares the
 * name against the known adapter constants and hands off to one per-adapter helper. Each helper
 * reads its ids from the AdManager through getProviderId and, only when the required ids are
 * non-empty, looks up a declared constructor with a fixed parameter list, makes it accessible and
 * calls it. A missing class, an unmatched name, a blank required id or a caught reflection failure
 * all yield null, so callers must check the result.
 */
package com.dalrodex.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dalrodex.utils.L;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdProviderFactory {

    private static final String TAG = AdProviderFactory.class.getSimpleName();
    /**
     * Each constant serves both as the name handed to Class.forName and as the key getAdProvider
     * matches on, so a caller must pass one of these strings exactly for an adapter to be built.
     */
    public static final String AD_COLONY_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdColonyAdapter";
    public static final String AD_MOB_BANNER_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdMobBannerAdapter";
    public static final String AD_MOB_INTERSTITIAL_ADAPTER_CLASS = "com.dalrodex.ads.adapters.AdMobInterstitialAdapter";
    public static final String CHARTBOOST_ADAPTER_CLASS = "com.dalrodex.ads.adapters.ChartboostAdapter";
    public static final String MILLENIAL_MEDIA_ADAPTER_CLASS = "com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter";
    public static final String START_APP_ADAPTER_CLASS = "com.dalrodex.ads.adapters.StartAppAdapter";
    public static final String VUNGLE_ADAPTER_CLASS = "com.dalrodex.ads.adapters.VungleAdapter";

    /**
     * Passes a null container. Only the AdMob banner helper uses the container, so for that
     * adapter this overload hands null to its constructor.
     */
    public static BaseAdProvider getAdProvider(String className, AdManager adManager, Activity activity) {
        return getAdProvider(className, adManager, activity, null);
    }

    public static BaseAdProvider getAdProvider(String className, AdManager adManager, Activity activity, ViewGroup adContainer) {

        // The inner catch blocks call clazz.getName(), which is reached only after forName has
        // returned a class.
        Class<?> clazz = null;
        try {
            // If the adapter class is not on the classpath, forName throws ClassNotFoundException,
            // which the outer catch logs before the method returns null.
            clazz = Class.forName(className);
            try {
                // The comparison is exact and case-sensitive. A class that loads but matches none
                // of the constants falls through the chain and returns null without any log line.
                if (className.equals(AD_COLONY_ADAPTER_CLASS)) {
                    return getAdColonyAdapter(clazz, adManager, activity);
                } else if (className.equals(AD_MOB_BANNER_ADAPTER_CLASS)) {
                    return getAdMobBannerAdapter(clazz, adManager, activity,
                            adContainer);
                } else if (className.equals(AD_MOB_INTERSTITIAL_ADAPTER_CLASS)) {
                    return getAdMobInterstitialAdapter(clazz, adManager, activity);
                } else if (className.equals(CHARTBOOST_ADAPTER_CLASS)) {
                    return getChartboostAdapter(clazz, adManager, activity);
                } else if (className
                        .equals(MILLENIAL_MEDIA_ADAPTER_CLASS)) {
                    return getMillenialMediaAdapter(clazz, adManager, activity);
                } else if (className.equals(START_APP_ADAPTER_CLASS)) {
                    return getStartAppAdapter(clazz, adManager, activity);
                } else if (className.equals(VUNGLE_ADAPTER_CLASS)) {
                    return getVungleAdapter(clazz, adManager, activity);
                }
            } catch (InstantiationException e) {
                L.d("%s Unable to instansiate %s.", e.getClass()
                        .getSimpleName(), clazz.getName());
            } catch (IllegalAccessException e) {
                L.d("%s Unable to instansiate %s.", e.getClass()
                        .getSimpleName(), clazz.getName());
            } catch (InvocationTargetException e) {
                L.d("%s Unable to instansiate %s.", e.getClass()
                        .getSimpleName(), clazz.getName());
                // InvocationTargetException wraps an exception thrown by the adapter's own
                // constructor, so its stack trace is printed in addition to the debug log.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                L.d("%s Unable to instansiate %s.", e.getClass()
                        .getSimpleName(), clazz.getName());
            }
        } catch (ClassNotFoundException e) {
            L.d("%s Unable to instansiate %s.", e.getClass().getSimpleName(),
                    className);
        }
        // Reached for an unmatched name and after every caught failure. Helpers that find blank
        // ids also return null, which is passed straight through.
        return null;
    }

    /**
     * All three ids are required. For example, with AppId and VideoZoneId set but
     * IncentivisedVideoZoneId blank, the helper logs "Disabled" and returns null. The constructor
     * receives the activity, then appId, videoZoneId and incentivisedVideoZoneId in that order.
     */
    private static BaseAdProvider getAdColonyAdapter(Class clazz, AdManager adManager,
                                                     Activity activity) throws InvocationTargetException,
            InstantiationException, NoSuchMethodException, IllegalAccessException {
        String appId = adManager.getProviderId(AdManager.KnownProviders.Adcolony, "AppId");
        String videoZoneId = adManager.getProviderId(AdManager.KnownProviders.Adcolony,
                "VideoZoneId");
        String incentivisedVideoZoneId = adManager.getProviderId(AdManager.KnownProviders.Adcolony,
                "IncentivisedVideoZoneId");
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // disable the adapter.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(videoZoneId)
                && !TextUtils.isEmpty(incentivisedVideoZoneId)) {
            // getDeclaredConstructor matches only a constructor declared on the class itself with
            // exactly these parameter types. If none matches, the NoSuchMethodException propagates
            // to getAdProvider, which logs it.
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    String.class, String.class, String.class);
            // setAccessible allows a non-public constructor to be invoked.
            ctor.setAccessible(true);
            // Unlike the other helpers, this one logs "Enabled" before construction, so the
            // message appears even if the constructor then throws.
            L.d("%s - AdColony Video Ads Enabled, AppId = %s, VideoZoneId = %s IncentivisedVideoZoneId = %s", "Ads_Management", appId, videoZoneId, incentivisedVideoZoneId);
            return (BaseAdProvider) ctor
                    .newInstance(activity, appId, videoZoneId, incentivisedVideoZoneId);
        } else {
            L.d("%s - AdColony Videos Disabled", "Ads_Management");
        }
        return null;
    }

    private static BaseAdProvider getAdMobBannerAdapter(Class clazz, AdManager adManager,
                                                        Activity activity, ViewGroup adContainer)
            throws InvocationTargetException, InstantiationException, NoSuchMethodException,
            IllegalAccessException {

        String bannersAdUnitId = adManager.getProviderId(AdManager.KnownProviders.Admob,
                "BannersAdUnitId");
        // TestDeviceId is not checked, so it may reach the constructor as null or empty. Only the
        // ad unit id decides whether banners are built.
        String testDeviceId = adManager.getProviderId(AdManager.KnownProviders.Admob,
                "TestDeviceId");
        if (!TextUtils.isEmpty(bannersAdUnitId)) {
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    ViewGroup.class, String.class, String.class);
            ctor.setAccessible(true);
            // adContainer is whatever getAdProvider received and is null when the three-argument
            // overload was used.
            BaseAdProvider p = (BaseAdProvider) ctor.newInstance(activity, adContainer,
                    bannersAdUnitId, testDeviceId);
            L.d("%s - AdMob Banners Enabled, AdUnitId = %s, TestDeviceId = %s", "Ads_Management", bannersAdUnitId, testDeviceId);
            return p;

        } else {
            L.d("%s - AdMob Banners Disabled", "Ads_Management");
        }
        return null;
    }

    private static BaseAdProvider getAdMobInterstitialAdapter(Class clazz, AdManager adManager,
                                                              Activity activity) throws InvocationTargetException, InstantiationException,
            NoSuchMethodException, IllegalAccessException {
        // The interstitial unit id is read separately from the banner one under the same provider,
        // so banners and interstitials can be enabled independently.
        String interstitialsAdUnitId = adManager.getProviderId(
                AdManager.KnownProviders.Admob, "InterstitialsAdUnitId");
        String testDeviceId = adManager.getProviderId(AdManager.KnownProviders.Admob,
                "TestDeviceId");
        if (!TextUtils.isEmpty(interstitialsAdUnitId)) {
            // The constructor takes (Activity, String, String). This parameter list differs from
            // the banner constructor, which also takes a ViewGroup.
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    String.class, String.class);
            ctor.setAccessible(true);
            BaseAdProvider p = (BaseAdProvider) ctor.newInstance(activity,
                    interstitialsAdUnitId, testDeviceId);
            L.d("%s - AdMob Interstitials Enabled, AdUnitId = %s, TestDeviceId = %s", "Ads_Management", interstitialsAdUnitId, testDeviceId);
            return p;
        } else {
            L.d("%s - AdMob Interstitials Disabled", "Ads_Management");
        }
        return null;
    }

    private static BaseAdProvider getChartboostAdapter(Class clazz, AdManager adManager,
                                                       Activity activity) throws InvocationTargetException,
            InstantiationException, NoSuchMethodException, IllegalAccessException {
        String appId = adManager.getProviderId(AdManager.KnownProviders.Chartboost,
                "AppId");
        String appSignature = adManager.getProviderId(
                AdManager.KnownProviders.Chartboost, "AppSignature");
        // Both the app id and the signature must be non-empty. If either is blank, no adapter is
        // created.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature)) {
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    String.class, String.class);
            ctor.setAccessible(true);
            BaseAdProvider p = (BaseAdProvider) ctor.newInstance(activity, appId,
                    appSignature);
            // Only the app id is written to the log; the signature is left out.
            L.d("%s - Chartboost Interstitials Enabled, AppId = %s", "Ads_Management", appId);
            return p;
        } else {
            L.d("%s - Chartboost Interstitials Disabled", "Ads_Management");
        }
        return null;
    }

    private static BaseAdProvider getMillenialMediaAdapter(Class clazz, AdManager adManager,
                                                           Activity activity) throws InvocationTargetException,
            InstantiationException, NoSuchMethodException, IllegalAccessException {
        String appId = adManager.getProviderId(
                AdManager.KnownProviders.MillennialMedia, "AppId");
        // A single non-empty AppId is enough. The constructor takes just the activity and that id.
        if (!TextUtils.isEmpty(appId)) {
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    String.class);
            ctor.setAccessible(true);
            BaseAdProvider p = (BaseAdProvider) ctor.newInstance(activity, appId);
            L.d("%s - MillennialMedia Enabled with AppId = %s", "Ads_Management", appId);
            return p;
        } else {
            L.d("%s - MillennialMedia Disabled", "Ads_Management");
        }
        return null;
    }

    private static BaseAdProvider getStartAppAdapter(Class clazz, AdManager adManager,
                                                     Activity activity) throws InvocationTargetException,
            InstantiationException, NoSuchMethodException, IllegalAccessException {
        String developerId = adManager.getProviderId(AdManager.KnownProviders.Startapp,
                "DeveloperId");
        String appId = adManager.getProviderId(AdManager.KnownProviders.Startapp,
                "AppId");
        // Both DeveloperId and AppId are required before the constructor lookup is attempted.
        if (!TextUtils.isEmpty(developerId) && !TextUtils.isEmpty(appId)) {
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    String.class, String.class);
            ctor.setAccessible(true);
            // Both parameters are Strings, so the argument order matters. Swapping developerId and
            // appId would still find the constructor but would pass the values into the wrong
            // slots.
            BaseAdProvider p = (BaseAdProvider) ctor.newInstance(activity, developerId,
                    appId);
            L.d("%s - StartApp Interstitials Enabled, DeveloperId = %s, AppId = %s", "Ads_Management", developerId, appId);
            return p;
        } else {
            L.d("%s - StartApp Interstitials Disabled", "Ads_Management");
        }
        return null;
    }

    private static BaseAdProvider getVungleAdapter(Class clazz, AdManager adManager,
                                                   Activity activity) throws InvocationTargetException,
            InstantiationException, NoSuchMethodException, IllegalAccessException {
        String vungleAppId = adManager.getProviderId(AdManager.KnownProviders.Vungle, "AppId");
        // As with the MillennialMedia helper, one non-empty AppId decides whether the (Activity,
        // String) constructor is called.
        if (!TextUtils.isEmpty(vungleAppId)) {
            Constructor ctor = clazz.getDeclaredConstructor(Activity.class,
                    String.class);
            ctor.setAccessible(true);
            BaseAdProvider p = (BaseAdProvider) ctor.newInstance(activity, vungleAppId);
            L.d("%s - Vungle Video Ads Enabled with AppId: %s", "Ads_Management", vungleAppId);
            return p;
        } else {
            L.d("%s - Vungle Video Ads Disabled", "Ads_Management");
        }
        return null;
    }


}
