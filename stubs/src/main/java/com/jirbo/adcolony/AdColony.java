// Stand-in for the AdColony SDK's static entry point: every configured zone always has a video available.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * configure replaces the zone set and clears availability listeners, then posts availability true
 * per zone, so listeners added before the posts run hear it; pause and resume do nothing.
 */
public final class AdColony {

    private static final Set<String> sZones = new HashSet<String>();
    private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners =
            new ArrayList<AdColonyAdAvailabilityListener>();

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sZones.clear();
        sZones.addAll(Arrays.asList(zoneIds));
        sAvailabilityListeners.clear();
        for (String zoneId : zoneIds) {
            announceAvailable(zoneId);
        }
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sAvailabilityListeners.add(listener);
    }

    static boolean isConfigured(String zoneId) {
        return sZones.contains(zoneId);
    }

    /** Posts (true, zoneId) to the availability listeners registered by the time it runs. */
    static void announceAvailable(final String zoneId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AdColonyAdAvailabilityListener> listeners =
                        new ArrayList<AdColonyAdAvailabilityListener>(sAvailabilityListeners);
                for (AdColonyAdAvailabilityListener listener : listeners) {
                    listener.onAdColonyAdAvailabilityChange(true, zoneId);
                }
            }
        });
    }
}
