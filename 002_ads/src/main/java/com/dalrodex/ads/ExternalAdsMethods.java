package com.dalrodex.ads;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;

/**
 * Methods of this class are intended to be called by applications using Dalrodex framework.
 * <br>
 * Prior to using any of these methods, applications must call {@link #setAdManager(AdManager)} method
 * and set the {@link AdManager} instance.
 *
 */
public final class ExternalAdsMethods {

	/**
	 * Set only through this class. Banners shown or hidden by other paths do not update it.
	 */
	private static AdManager sAdManager;
	private static boolean sBannerShown;
	
	/**
	 * Sets the {@link AdManager} instance to be used by {@link ExternalAdsMethods} methods.
	 * 
	 * @param adManager An instance of {@link AdManager} class which was received from
	 *     Dalrodex Framework.
	 */
	public static void setAdManager(AdManager adManager) {
		sAdManager = adManager;
		if (L.isEnabled()) {
			L.d("%s setAdManager() called with %s", ExternalAdsMethods.class.getSimpleName(), adManager);
		}
	}
	
	/**
	 * Displays an interstitial ad.
	 * 
	 * @param kind One of the codes from {@link InterstitialAdEventListener.Kind}.
	 * 
	 * @param placement Ad placement.
	 */
	public static void displayInterstitialAd(int kind, String placement) {
		// kind is an ordinal into Kind.values(). An out-of-range value throws here even when no
		// manager is set.
		InterstitialAdEventListener.Kind kindActual = InterstitialAdEventListener.Kind.values()[kind];
		
		if (sAdManager != null) {
			// Both enables both flags. Example: Overlay gives (false, true).
			boolean supportNonOverlay = kindActual == InterstitialAdEventListener.Kind.Both ||
					kindActual == InterstitialAdEventListener.Kind.NonOverlay;
			boolean supportOverlays = kindActual == InterstitialAdEventListener.Kind.Both ||
					kindActual == InterstitialAdEventListener.Kind.Overlay;
			sAdManager.showInterstitial(supportNonOverlay, supportOverlays, placement);
		} else {
			// Without a manager, debug builds throw and other builds ignore the call.
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}
	
	/**
	 * Displays a video ad.
	 * 
	 * @param kind One of the codes from {@link VideoAdEventListener.Kind}.
	 * 
	 * @param placement Ad placement.
	 */
	public static void displayVideoAd(int kind, String placement) {
		VideoAdEventListener.Kind kindActual = VideoAdEventListener.Kind.values()[kind];
		
		if (sAdManager != null) {
			// Any kind other than Incentivised shows a regular video.
			if (kindActual == VideoAdEventListener.Kind.Incentivised) {
				sAdManager.showIncentivisedVideoAd(placement);
			} else {
				sAdManager.showVideoAd(placement);
			}
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}
	
	/**
	 * Shows a banner ad view.
	 * 
	 * @param alignment Banner ad alignment (ordinal of {@link AdManager.BannerAlignment}).
	 * 
	 * @param placement Ad placement.
	 */
	public static void displayBannerAd(int alignment, String placement) {
		if (sAdManager != null) {
			// The alignment is applied before showing, so the banner appears in the requested
			// position. alignment is an ordinal, and out-of-range values throw.
			sAdManager.setBannerAlignment(AdManager.BannerAlignment.values()[alignment]);
			sAdManager.showBanner(placement);
			sBannerShown = true;
		
			
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}
	
	/**
	 * Hides the banner ad view (if visible).
	 */
	public static void hideBannerAd() {
		if (sAdManager != null) {
			sAdManager.hideBanner();
			sBannerShown = false;
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}
	
	/**
	 * Returns <code>true</code> if an interstitial ad of a given kind is ready to be displayed
	 * (in cache).
	 * 
	 * @param kind One of the codes from {@link InterstitialAdEventListener.Kind}.
	 */
	public static boolean hasInterstitialInCache(int kind) {
		// Stays false when no manager is set outside debug mode.
		boolean rv = false;
		InterstitialAdEventListener.Kind kindActual;
	
		if (sAdManager != null) {
			// Here the ordinal is read only after the manager check, so an invalid kind with no
			// manager does not throw.
			kindActual = InterstitialAdEventListener.Kind.values()[kind];
			
			switch (kindActual) {
			case NonOverlay:
				rv = sAdManager.hasCachedInterstitial(true, false);
				break;
				
			case Overlay:
				rv = sAdManager.hasCachedInterstitial(false, true);
				break;
			
			case Both:
				rv = sAdManager.hasCachedInterstitial(true, true);
				break;
				
			default:
				break;
			}
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
		
		return rv;
	}
	
	/**
	 * 
	 * @return <code>true</code> if banner ad view is visible
	 */
	public static boolean isBannerShown() {
		return sBannerShown;
	}
	
	/**
	 * 
	 * @return <code>true</code> if back press event was processed
	 */
	public static boolean onBackPressed() {
		if (sAdManager != null) {
			return sAdManager.onBackPressed();
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
		
		// Reached only when no manager is set and debug mode is off.
		return false;
	}
}
