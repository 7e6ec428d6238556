/*
 * Static entry points that forward ad requests to the single AdManager stored by setAdManager.
 * Before a manager is set, each call does nothing and returns false where a result is needed, but
 * throws a RuntimeException when the app is debuggable. Kind and alignment arrive as enum constant
 * names and are parsed with valueOf, so an unknown or null name throws. A flag records whether the
 * banner was last shown or hidden through these methods.
 */
package com.dalrodex.ads;

import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

public final class UnityAdsMethods {

    /**
     * Static, so one manager is shared by every caller; each setAdManager call replaces the
     * previous one.
     */
    private static AdManager sAdManager;
    private static boolean sBannerShown;

    public static void setAdManager(AdManager adsManager) {
        sAdManager = adsManager;

        if (L.isEnabled())
            L.d("%s setAdManager() called with %s", UnityAdsMethods.class.getSimpleName(), adsManager);
    }

    public static void displayInterstitialAd(String kind, String placement) {
        // Parsed before the null check, so a bad kind throws even when no manager has been set.
        InterstitialAdEventListener.Kind kindActual = InterstitialAdEventListener.Kind.valueOf(kind);
        if (sAdManager != null) {
            // Both sets both flags, NonOverlay gives true and false, and Overlay gives false and
            // true.
            boolean supportNonOverlay = kindActual == InterstitialAdEventListener.Kind.Both ||
                    kindActual == InterstitialAdEventListener.Kind.NonOverlay;

            boolean supportOverlays = kindActual == InterstitialAdEventListener.Kind.Both ||
                    kindActual == InterstitialAdEventListener.Kind.Overlay;

            sAdManager.showInterstitial(supportNonOverlay, supportOverlays, placement);
        } else if (AndroidUtils.isDebuggable(AppContextHolder.getApplicationContext())) {
            throw new RuntimeException("setAdManager() wasn't called!");
        }
    }

    public static void displayVideoAd(String kind, String placement) {
        VideoAdEventListener.Kind kindActual = VideoAdEventListener.Kind.valueOf(kind);
        if (sAdManager != null) {
            // Any kind other than Incentivised plays a regular video ad.
            if (kindActual == VideoAdEventListener.Kind.Incentivised)
                sAdManager.showIncentivisedVideoAd(placement);
            else
                sAdManager.showVideoAd(placement);
        } else if (AndroidUtils.isDebuggable(AppContextHolder.getApplicationContext())) {
            throw new RuntimeException("setAdManager() wasn't called!");
        }
    }

    public static void displayBannerAd(String alignment, String placement) {
        if (sAdManager != null) {
            // The alignment is applied before showBanner, so the banner is placed with it.
            sAdManager.setBannerAlignment(AdManager.BannerAlignment.valueOf(alignment));
            sAdManager.showBanner(placement);
            // Set only on this path; hideBannerAd clears it.
            sBannerShown = true;
        } else if (AndroidUtils.isDebuggable(AppContextHolder.getApplicationContext())) {
            throw new RuntimeException("setAdManager() wasn't called!");
        }
    }

    public static void hideBannerAd() {
        if (sAdManager != null) {

            sAdManager.hideBanner();
            sBannerShown = false;

        } else if (AndroidUtils.isDebuggable(AppContextHolder.getApplicationContext())) {
            throw new RuntimeException("setAdManager() wasn't called!");
        }
    }

    public static boolean hasInterstitialInCache(String kind) {
        if (sAdManager != null) {
            InterstitialAdEventListener.Kind kindActual = InterstitialAdEventListener.Kind.valueOf(kind);
            // Maps each kind to the same flag pair that displayInterstitialAd uses; any other
            // constant answers false.
            switch (kindActual) {
                case NonOverlay:
                    return sAdManager.hasCachedInterstitial(true, false);

                case Overlay:
                    return sAdManager.hasCachedInterstitial(false, true);

                case Both:
                    return sAdManager.hasCachedInterstitial(true, true);

                default:
                    return false;
            }
        } else if (AndroidUtils.isDebuggable(AppContextHolder.getApplicationContext())) {
            throw new RuntimeException("setAdManager() wasn't called!");
        } else {
            return false;
        }
    }

    public static boolean isBannerShown() {
        // Reflects only calls made through this class, not what the AdManager is displaying.
        return sBannerShown;
    }

    /**
     * @return true if on back pressed was handled, or false otherwise.
     */
    public static boolean onBackPressed() {
        if (sAdManager != null) {
            // Returns the manager's own answer; with no manager in a non-debuggable app the result
            // falls through to false, meaning not handled.
            return sAdManager.onBackPressed();
        } else if (AndroidUtils.isDebuggable(AppContextHolder.getApplicationContext())) {
            throw new RuntimeException("setAdManager() wasn't called!");
        }

        return false;
    }
}
