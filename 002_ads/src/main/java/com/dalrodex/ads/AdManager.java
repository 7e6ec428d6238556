/*
 * AdManager fronts an AdLogic instance that holds the registered providers of four ad kinds:
 * banner, interstitial, video and incentivised video. Each show call asks AdLogic for a provider
 * that matches a filter and shows its ad. It then sends an analytics path through report() and
 * tells the app-level event listener how the show ended. Inner listener classes take each
 * provider's callbacks, re-cache after a show ends, and keep a per-provider count of cache
 * failures that drives linearly growing, capped retry delays. setVideoAdEventListener and
 * setInterstitialAdEventListener must be called before any show or provider callback that ends an
 * ad, because most of those paths call the listeners without a null check.
 */
package com.dalrodex.ads;

import com.mominis.logger.RemoteLogger;
import com.dalrodex.ads.logic.BannerFilter;
import com.dalrodex.ads.logic.IncentivisedVideoAdsFilter;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.ads.logic.VideoAdsFilter;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.AndroidScheduler;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

import java.util.List;

public class AdManager
{
	/**
	 * Used as the prefix of every log line and as the first path segment of every message that
	 * report() sends.
	 */
	public static final String TAG = "Ads_Management";

	/**
	 * Each of these four fields is replaced with a new listener object on every registerAdProvider
	 * call of its kind. Providers registered earlier keep the listener object they were given,
	 * which reports to the same AdManager.
	 */
	private VideoAdManagerListener mVideoAdManagerListener;
	private IncentivisedVideoAdManagerListener mIncentivisedVideoAdManagerListener;
	private InterstitialManagerListener mInterstitialManagerListener;
	private BannerManagerListener mBannerManagerListener;

	/**
	 * Owns the registered providers and picks which provider serves each show, preload and
	 * cacheAll call.
	 */
	private AdLogic mAdLogic;
	/**
	 * Set only by a successful banner pick in showBanner and cleared by hideBanner, so it names
	 * the provider whose banner is on screen.
	 */
	private BannerProvider mActiveBannerProvider;
	/**
	 * Shared by plain and incentivised video paths, which tell it apart by the Kind argument of
	 * onEnded.
	 */
	private VideoAdEventListener mVideoAdEventListener;
	private InterstitialAdEventListener mInterstitialAdEventListener;

	/**
	 * Read once in the constructor and used by all four scheduleCacheRetry methods. The delay for
	 * failure n is n times this step, capped by the value below.
	 */
	private final int DELAY_INTERVAL_BETWEEN_FAILURES_MS;
	private final int MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS;

	/**
	 * adConfigUrl goes only to AdLogic. Nothing is fetched here; loading happens through reset or
	 * syncConfiguration.
	 */
	public AdManager(String adConfigUrl)
	{
		if (L.isEnabled())
		{
			L.d("%s - Initializing Ad Manager", TAG);
		}

		mAdLogic = new AdLogic(adConfigUrl);

		DELAY_INTERVAL_BETWEEN_FAILURES_MS = DalrodexConfig.getInstance().getAdsDelayIntervalBetweenFailuresMs();
		MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS = DalrodexConfig.getInstance()
				.getAdsMaxDelayIntervalBetweenFailuresMs();
	}

	/**
	 * Hands reinitialisation to AdLogic.initAdLogic. Listeners, the active banner and the backoff
	 * settings kept in this class are left untouched.
	 */
	public void reset()
	{
		if (L.isEnabled())
		{
			L.d("%s - Resetting ad configuration", TAG);
		}
		mAdLogic.initAdLogic();
	}

	/**
	 * Wires the provider's callbacks to this manager before AdLogic can pick it, so callbacks from
	 * its first cache or show are already handled.
	 */
	public void registerAdProvider(BannerProvider bannerProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Registering a new banner ad provider: %s", TAG, bannerProvider.getId());
		}
		mBannerManagerListener = new BannerManagerListener();
		bannerProvider.setListener(mBannerManagerListener);
		mAdLogic.register(bannerProvider);
	}

	public void registerAdProvider(InterstitialProvider interstitialProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Registering a new interstitial provider: %s", TAG, interstitialProvider.getId());
		}
		mInterstitialManagerListener = new InterstitialManagerListener();
		interstitialProvider.setListener(mInterstitialManagerListener);
		mAdLogic.register(interstitialProvider);
	}

	public void registerAdProvider(VideoAdProvider videoProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Registering a new video ad provider: %s", TAG, videoProvider.getId());
		}
		mVideoAdManagerListener = new VideoAdManagerListener();
		videoProvider.setListener(mVideoAdManagerListener);
		mAdLogic.register(videoProvider);
	}

	public void registerAdProvider(IncentivisedVideoAdProvider incentivisedVideoProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Registering a new incentivised video ad provider: %s", TAG, incentivisedVideoProvider.getId());
		}
		mIncentivisedVideoAdManagerListener = new IncentivisedVideoAdManagerListener();
		incentivisedVideoProvider.setListener(mIncentivisedVideoAdManagerListener);
		mAdLogic.register(incentivisedVideoProvider);
	}

	/**
	 * Forwards to AdLogic. The configuration id, origin and selected location that later appear in
	 * preload analytics come from AdLogic through the getters used below.
	 */
	public void syncConfiguration()
	{
		if (L.isEnabled())
		{
			L.d("%s - Syncing configuration data", TAG);
		}
		mAdLogic.syncConfiguration();
	}

	/**
	 * Only starts a provider-side cache. The result comes back asynchronously through
	 * InterstitialManagerListener, which resets or increments the failure count.
	 */
	public void cacheInterstitial(InterstitialProvider interstitialProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Caching interstitial from provider: %s", TAG, interstitialProvider.getId());
		}
		interstitialProvider.cacheInterstitial();
	}

	/**
	 * Asks AdLogic for an interstitial provider without a placement and with false as the last
	 * argument, where showInterstitial passes true. A null result and ProviderUnavailableException
	 * both count as nothing cached.
	 */
	public boolean hasCachedInterstitial(boolean supportNonOverlays, boolean supportOverlays)
	{
		boolean hasCachedInterstitial;
		InterstitialProvider provider = null;

		try
		{
			provider = mAdLogic.getInterstitialProvider(new InterstitialFilter(supportNonOverlays, supportOverlays),
					null, false);
			hasCachedInterstitial = provider != null;
		}
		catch (ProviderUnavailableException e)
		{
			hasCachedInterstitial = false;
		}

		// provider is non-null whenever hasCachedInterstitial is true, so getId() in the log call
		// below is reached only with a real provider.
		if (hasCachedInterstitial)
		{
			if (L.isEnabled())
			{
				L.d("%s - hasCachedInterstitial: Interstitial cached (supportNonOverlays:%s, supportOverlays:%s) : id:%s",
						TAG, supportNonOverlays, supportOverlays, provider.getId());
			}
		}
		else
		{
			if (L.isEnabled())
			{
				L.d("%s - hasCachedInterstitial: No interstitial cached (supportNonOverlays :%s, supportOverlays:%s)",
						TAG, supportNonOverlays, supportOverlays);
			}
		}
		return hasCachedInterstitial;
	}

	/**
	 * Every failed pick ends in onEnded(Failure, kind). The kind is NonOverlay whenever
	 * supportNonOverlays is true, even if overlays are also allowed. For example, (true, true)
	 * reports NonOverlay and (false, true) reports Overlay.
	 */
	public void showInterstitial(boolean supportNonOverlays, boolean supportOverlays, String placement)
	{
		if (L.isEnabled())
		{
			L.d("%s - showInterstitial (supportNonOverlays: %s, supportOverlays: %s)", TAG, supportNonOverlays,
					supportOverlays);
		}

		// A null placement leaves the analytics segment empty. Placement "menu" gives
		// "/AdPlacement=menu", so the report path becomes
		// "DisplayAd/Result=Disabled/AdPlacement=menu/MediaType=Interstitial/AdProvider=None".
		String placementAnalytic = "";
		if (placement != null)
		{
			placementAnalytic = "/AdPlacement=" + placement;
		}

		try
		{
			InterstitialFilter filter = new InterstitialFilter(supportNonOverlays, supportOverlays);
			InterstitialProvider interstitialProvider = mAdLogic.getInterstitialProvider(filter, placementAnalytic,
					true);

			// Success is not reported here. The "DisplayAd/Result=Success" report and onShown come
			// later from onInterstitialShown, once the provider confirms display.
			if (interstitialProvider != null)
			{
				interstitialProvider.showInterstitial(placement);
			}
			else
			{
				// A null provider without an exception is reported as Disabled with provider None.
				// An exception is reported as NoCachedProvider with provider All. Both still end
				// with a Failure event.
				report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=Interstitial/AdProvider=None");
				mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failure,
						supportNonOverlays ? InterstitialAdEventListener.Kind.NonOverlay
								: InterstitialAdEventListener.Kind.Overlay);
			}
		}
		catch (ProviderUnavailableException e)
		{
			if (L.isEnabled())
			{
				L.w("%s - No interstitial provider found!", TAG);
			}
			report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic
					+ "/MediaType=Interstitial/AdProvider=All");
			mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failure,
					supportNonOverlays ? InterstitialAdEventListener.Kind.NonOverlay
							: InterstitialAdEventListener.Kind.Overlay);
		}
	}

	/**
	 * Returns true only when a provider was picked and its showVideoAd returned true. If AdLogic
	 * returns null, the method returns false without calling mVideoAdEventListener. If AdLogic
	 * throws, the listener gets onEnded(Failed, NonIncentivised).
	 */
	public boolean showVideoAd(String placement)
	{
		if (L.isEnabled())
		{
			L.d("%s - showVideoAd", TAG);
		}
		boolean result = false;

		String placementAnalytic = "";
		if (placement != null)
		{
			placementAnalytic = "/AdPlacement=" + placement;
		}

		try
		{
			VideoAdProvider videoAd = mAdLogic.getVideoAdProvider(new VideoAdsFilter(), placementAnalytic, true);

			if (videoAd != null)
			{
				result = videoAd.showVideoAd(placement);
				// Success is reported as soon as the provider accepts the show request.
				// Completion, skip or failure arrive later through VideoAdManagerListener.
				if (result)
				{
					report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=Video/AdProvider="
							+ videoAd.getId());
				}
			}
			else
			{
				report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=Video/AdProvider=None");
			}
		}
		catch (ProviderUnavailableException e)
		{
			if (L.isEnabled())
			{
				L.w("%s - No video ad provider found!", TAG);
			}
			report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic
					+ "/MediaType=Video/AdProvider=All");
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed,
					VideoAdEventListener.Kind.NonIncentivised);
		}

		return result;
	}

	/**
	 * Follows the same flow as showVideoAd, but picks through IncentivisedVideoAdsFilter. Its
	 * exception path also notifies mVideoAdEventListener, marked Kind.Incentivised.
	 */
	public boolean showIncentivisedVideoAd(String placement)
	{
		if (L.isEnabled())
		{
			L.d("%s - showIncentivisedVideoAd", TAG);
		}
		boolean result = false;

		String placementAnalytic = "";

		if (placement != null)
		{
			placementAnalytic = "/AdPlacement=" + placement;
		}

		try
		{
			IncentivisedVideoAdProvider incentivisedVideoAd = mAdLogic.getIncentivisedVideoAdProvider(
					new IncentivisedVideoAdsFilter(), placementAnalytic, true);

			if (incentivisedVideoAd != null)
			{
				result = incentivisedVideoAd.showIncentivisedVideoAd(placement);
				if (result)
				{
					report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider="
							+ incentivisedVideoAd.getId());
				}
			}
			else
			{
				report("DisplayAd/Result=Disabled" + placementAnalytic
						+ "/MediaType=IncentivisedVideo/AdProvider=None");
			}
		}
		catch (ProviderUnavailableException e)
		{
			if (L.isEnabled())
			{
				L.w("%s - No incentivised video ad provider found!", TAG);
			}
			report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic
					+ "/MediaType=IncentivisedVideo/AdProvider=All");
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed,
					VideoAdEventListener.Kind.Incentivised);
		}

		return result;
	}

	/**
	 * Shows a banner and immediately re-caches on the same provider, so the next banner is already
	 * loading while this one is displayed.
	 */
	public void showBanner(String placement)
	{
		if (L.isEnabled())
		{
			L.d("%s - showBanner", TAG);
		}

		String placementAnalytic = "";
		if (placement != null)
		{
			placementAnalytic = "/AdPlacement=" + placement;
		}

		try
		{
			BannerProvider bannerProvider = mAdLogic.getBannerProvider(new BannerFilter(), placementAnalytic, true);

			if (bannerProvider != null)
			{
				// Recorded before showBanner so that hideBanner can target this provider. A later
				// successful showBanner overwrites it without hiding the previous banner.
				mActiveBannerProvider = bannerProvider;

				bannerProvider.showBanner(placement);

				if(L.isEnabled())
				{
					L.d("%s - Banner was shown (Placement: %s)", TAG, placement);
				}

				// Success is reported right after showBanner returns. BannerAdListener has no
				// shown or failed callback here that could confirm display.
				report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=Banner/AdProvider=" + bannerProvider.getId());
				cacheBanner(bannerProvider);
			}
			else
			{
				report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=Banner/AdProvider=None");
			}
		}
		catch (ProviderUnavailableException e)
		{
			if (L.isEnabled())
			{
				L.w("%s - No banner provider found!", TAG);
			}
			report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic
					+ "/MediaType=Banner/AdProvider=All");
		}
	}

	/**
	 * Calling this again, or calling it before any banner was shown, only logs, because the active
	 * provider is cleared after the first hide.
	 */
	public void hideBanner()
	{
		if (L.isEnabled())
		{
			L.d("%s - hideBanner", TAG);
		}

		if (null == mActiveBannerProvider)
		{
			if (L.isEnabled())
			{
				L.d("%s - Cannot hide banner: no active banner provider.", TAG);
			}
		}
		else
		{
			String placementAnalytic = "";
			// The placement comes from the provider's own record of its last show, not from this
			// class, and it is read before hideBanner in case hiding changes it.
			if (mActiveBannerProvider.getLastBannerPlacement() != null)
			{
				placementAnalytic = "/AdPlacement=" + mActiveBannerProvider.getLastBannerPlacement();
			}
			report("HideAd/Result=Success" + placementAnalytic + "/MediaType=Banner/AdProvider="
					+ mActiveBannerProvider.getId());
			mActiveBannerProvider.hideBanner();
			// Clearing the field makes hideBanner idempotent and stops a stale provider from being
			// hidden twice.
			mActiveBannerProvider = null;
		}
	}

	public void cacheVideoAd(VideoAdProvider videoProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Caching video ad from provider: %s", TAG, videoProvider.getId());
		}
		videoProvider.cacheVideoAd();
	}

	public void cacheIncentivisedVideoAd(IncentivisedVideoAdProvider videoProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Caching incentivised video ad from provider: %s", TAG, videoProvider.getId());
		}
		videoProvider.cacheIncentivisedVideoAd();
	}

	public void cacheBanner(BannerProvider bannerProvider)
	{
		if (L.isEnabled())
		{
			L.d("%s - Caching banner from provider: %s", TAG, bannerProvider.getId());
		}
		bannerProvider.cacheBanner();
	}

	/**
	 * Turns video provider callbacks into analytics and app events. After every show outcome
	 * (completed, skipped or failed) it starts caching the next video on the same provider.
	 */
	private class VideoAdManagerListener implements VideoAdListener
	{
		@Override
		public void onVideoShowCompleted(final VideoAdProvider sender, String placement)
		{
			if (L.isEnabled())
			{
				L.d("%s - Video show completed - Provider: %s", TAG, sender.getId());
			}
			// The app is notified before re-caching starts, so the app's onEnded handling runs
			// before the next cache request is made.
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Completed,
					VideoAdEventListener.Kind.NonIncentivised);
			if (L.isEnabled())
			{
				L.d("%s - Caching the next video ad...", TAG);
			}
			cacheVideoAd(sender);
			// The user-location segment is AdLogic.lastLocation's country code, or "Unknown" while
			// lastLocation is null. The same fallback is used in every preload report in this
			// class.
			reportCachingStarted("AfterSuccess", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
		}

		@Override
		public void onVideoShowSkipped(final VideoAdProvider sender, String placement)
		{
			if (L.isEnabled())
			{
				L.d("%s - Video show skipped - Provider: %s", TAG, sender.getId());
			}

			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			// Unlike the incentivised skip report, this path has no AdProvider segment.
			report("DisplayAd/Result=Skipped" + placementAnalytic + "/MediaType=Video");
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Skipped,
					VideoAdEventListener.Kind.NonIncentivised);
			if (L.isEnabled())
			{
				L.d("%s - Caching the next video ad...", TAG);
			}
			cacheVideoAd(sender);
			reportCachingStarted("AfterSkipped", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
		}

		@Override
		public void onVideoShowFailed(final VideoAdProvider sender, String placement)
		{
			if (L.isEnabled())
			{
				L.d("%s - Video show failed - Provider: %s", TAG, sender.getId());
			}

			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			
			report("DisplayAd/Result=Failure/Reason=Unknown" + placementAnalytic
					+ "/MediaType=Video/AdProvider=" + sender.getId());
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed,
					VideoAdEventListener.Kind.NonIncentivised);
			if (L.isEnabled())
			{
				L.d("%s - Caching the next video ad...", TAG);
			}
			cacheVideoAd(sender);
			reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
		}

		@Override
		public void onVideoCachingCompleted(final VideoAdProvider sender)
		{
			L.d("%s - Video caching succeeded - Provider: %s", TAG, sender.getId());
			reportCachingSuccess(mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
			// Resetting the count to zero restarts backoff. After a success, the next failure
			// waits one interval again, not the capped maximum.
			sender.setVideoCacheFailCount(0);
		}

		@Override
		public void onVideoCachingFailed(final VideoAdProvider sender, CacheFailureReason reason)
		{
			// The failure count is stored on the provider, not in this listener, so it survives
			// when a new listener replaces this one on re-registration.
			final int failureCount = sender.getVideoCacheFailCount() + 1;
			sender.setVideoCacheFailCount(failureCount);
			if (L.isEnabled())
			{
				L.d("%s - Video caching failed (Failures count: %d) - Provider: %s", TAG, failureCount,
						sender.getId());
			}
			reportCachingFailed(reason.toString(), mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
			scheduleCacheRetry(sender, failureCount);
		}

		private void scheduleCacheRetry(final VideoAdProvider sender, final int failureCount)
		{
			// Delay grows linearly and stops at the cap. With a step of 2000 ms and a cap of 7000
			// ms, failures 1, 2, 3 and 4 wait 2000, 4000, 6000 and 7000 ms, and every later
			// failure waits 7000 ms.
			long delayLength = Math.min(failureCount * DELAY_INTERVAL_BETWEEN_FAILURES_MS,
					MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
			if (L.isEnabled())
			{
				L.d("%s - Scheduling retry attempt for video provider in %d ms", TAG, delayLength);
			}
			// The retry runs later via AndroidScheduler. If it fails again, onVideoCachingFailed
			// runs with the incremented count and schedules the next retry, so retries go on until
			// a cache succeeds.
			AndroidScheduler.scheduleTask(new Runnable()
			{
				@Override
				public void run()
				{
					if (L.isEnabled())
					{
						L.d("%s - Retrying caching of video provider", TAG);
					}
					cacheVideoAd(sender);
					reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
							AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
							mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video",
							sender.getId());
				}
			}, delayLength);
		}

		@Override
		public void onVideoClicked(final VideoAdProvider sender, String placement)
		{
			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			// Clicks are reported only. The app's event listener is not told, and no re-cache
			// starts.
			report("ClickedAd"+placementAnalytic + "/MediaType=Video/AdProvider=" + sender.getId());
		}
	}

	/**
	 * Mirrors VideoAdManagerListener for incentivised providers, using their own failure counter
	 * and the "IncentivisedVideo" media type, while sending events to the same
	 * mVideoAdEventListener.
	 */
	private class IncentivisedVideoAdManagerListener implements IncentivisedVideoAdListener
	{
		@Override
		public void onIncentivisedVideoShowCompleted(final IncentivisedVideoAdProvider sender, String placement)
		{
			if (L.isEnabled())
			{
				L.d("%s - Incentivised video show completed - Provider: %s", TAG, sender.getId());
			}
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Completed,
					VideoAdEventListener.Kind.Incentivised);
			if (L.isEnabled())
			{
				L.d("%s - Caching the next incentivised video ad...", TAG);
			}
			cacheIncentivisedVideoAd(sender);
			reportCachingStarted("AfterSuccess", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo",
					sender.getId());
		}

		@Override
		public void onIncentivisedVideoShowSkipped(IncentivisedVideoAdProvider sender, String placement)
		{
			if (L.isEnabled())
			{
				L.d("%s - Incentivised video show skipped - Provider: %s", TAG, sender.getId());
			}

			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("DisplayAd/Result=Skipped" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider="
					+ sender.getId());
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Skipped,
					VideoAdEventListener.Kind.Incentivised);
			if (L.isEnabled())
			{
				L.d("%s - Caching the next incentivised video ad...", TAG);
			}
			cacheIncentivisedVideoAd(sender);
			reportCachingStarted("AfterSkipped", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo",
					sender.getId());
		}

		@Override
		public void onIncentivisedVideoShowFailed(final IncentivisedVideoAdProvider sender, String placement)
		{
			if (L.isEnabled())
			{
				L.d("%s - Incentivised video show failed - Provider: %s", TAG, sender.getId());
			}

			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("DisplayAd/Result=Failure/Reason=Unknown" + placementAnalytic
					+ "/MediaType=IncentivisedVideo/AdProvider=" + sender.getId());
			mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed,
					VideoAdEventListener.Kind.Incentivised);
			if (L.isEnabled())
			{
				L.d("%s - Caching the next incentivised video ad...", TAG);
			}
			cacheIncentivisedVideoAd(sender);
			reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo",
					sender.getId());
		}

		@Override
		public void onIncentivisedVideoCachingCompleted(final IncentivisedVideoAdProvider sender)
		{
			if (L.isEnabled())
			{
				L.d("%s - Incentivised video caching succeeded - Provider: %s", TAG, sender.getId());
			}
			reportCachingSuccess(mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo",
					sender.getId());
			// Resets only the incentivised counter. A provider that serves both video kinds keeps
			// separate backoff state for each.
			sender.setIncentivisedVideoCacheFailCount(0);
		}

		@Override
		public void onIncentivisedVideoCachingFailed(final IncentivisedVideoAdProvider sender,
				CacheFailureReason reason)
		{
			final int failureCount = sender.getIncentivisedVideoCacheFailCount() + 1;
			sender.setIncentivisedVideoCacheFailCount(failureCount);
			if (L.isEnabled())
			{
				L.d("%s - Incentivised video caching failed (Failures count: %d - Provider: %s", TAG, failureCount,
						sender.getId());
			}
			reportCachingFailed(reason.toString(), mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo",
					sender.getId());
			scheduleCacheRetry(sender, failureCount);
		}

		private void scheduleCacheRetry(final IncentivisedVideoAdProvider sender, final int failureCount)
		{
			// Uses the same linear, capped delay as the video path, driven by the incentivised
			// failure count.
			long delayLength = Math.min(failureCount * DELAY_INTERVAL_BETWEEN_FAILURES_MS,
					MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
			if (L.isEnabled())
			{
				L.d("%s - Scheduling retry attempt for incentivised video provider in %d ms", TAG, delayLength);
			}
			AndroidScheduler.scheduleTask(new Runnable()
			{
				@Override
				public void run()
				{
					if (L.isEnabled())
					{
						L.d("%s - Retrying caching of incentivised video provider", TAG);
					}
					cacheIncentivisedVideoAd(sender);
					reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
							AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
							mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(),
							"IncentivisedVideo", sender.getId());
				}
			}, delayLength);
		}

		@Override
		public void onIncentivisedVideoClicked(final IncentivisedVideoAdProvider sender, String placement)
		{
			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("ClickedAd"+placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=" + sender.getId());
		}
	}

	/**
	 * Handles interstitial callbacks. After a hide it always re-caches, and it emits exactly one
	 * onEnded per ad for the clicked, failed or skipped outcome.
	 */
	private class InterstitialManagerListener implements InterstitialListener
	{
		@Override
		public void onInterstitialCachingComplete(InterstitialProvider sender)
		{
			if (L.isEnabled())
			{
				L.d("%s - Interstitial caching succeeded - Provider: %s", TAG, sender.getId());
			}
			reportCachingSuccess(mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial",
					sender.getId());
			// Zeroing the count means the next real failure starts backoff at one interval.
			sender.setInterstitialCacheFailCount(0);
		}

		@Override
		public void onInterstitialCachingFailed(InterstitialProvider sender, CacheFailureReason reason)
		{
			// The count is incremented even for ALREADY_CACHED. Those failures add to it without
			// scheduling a retry, and a later real failure waits longer than a single interval.
			final int failureCount = sender.getInterstitialCacheFailCount() + 1;
			sender.setInterstitialCacheFailCount(failureCount);
			if (L.isEnabled())
			{
				L.d("%s - Interstitial caching failed (Failures count: %d) - Provider: %s", TAG, failureCount,
						sender.getId());
			}

			// An interstitial is already cached, so no retry is needed
			if (reason.getReason() == CacheFailureReason.ALREADY_CACHED)
			{
				reportAlreadyCached(mAdLogic.getConfigurationId(),
						AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
						mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial",
						sender.getId());
			}
			else
			{
				reportCachingFailed(reason.toString(), mAdLogic.getConfigurationId(),
						AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
						mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial",
						sender.getId());
				// Only failures other than ALREADY_CACHED reach this retry. An already-cached result
				// schedules nothing.
				scheduleCacheRetry(sender, failureCount);

			}
		}

		private void scheduleCacheRetry(final InterstitialProvider sender, final int failureCount)
		{
			// failureCount times the step, capped. For example, with a step of 1000 ms and a cap
			// of 5000 ms, the sixth failure waits min(6000, 5000) = 5000 ms.
			long delayLength = Math.min(failureCount * DELAY_INTERVAL_BETWEEN_FAILURES_MS, MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
			if (L.isEnabled())
			{
				L.d("%s - Scheduling retry attempt for interstitial provider in %d ms", TAG, delayLength);
			}
			AndroidScheduler.scheduleTask(new Runnable()
			{
				@Override
				public void run()
				{
					if (L.isEnabled())
					{
						// TAG is passed but the format string has no placeholder for it, so it
						// does not appear in this log message.
						L.d("Retrying caching of interstitial provider", TAG);
					}
					cacheInterstitial(sender);
					reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
							AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
							mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial",
							sender.getId());
				}
			}, delayLength);
		}

		@Override
		public void onInterstitialShown(InterstitialProvider sender, String placement,
				InterstitialAdEventListener.Kind adaptorKind)
		{
			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=Interstitial/AdProvider="
					+ sender.getId());
			// This is the only interstitial callback that checks the listener for null. The
			// clicked, failed and hidden paths require it to be set.
			if (mInterstitialAdEventListener != null)
			{
				mInterstitialAdEventListener.onShown(adaptorKind);
			}
		}

		@Override
		public void onInterstitialClicked(InterstitialProvider sender, String placement,
				InterstitialAdEventListener.Kind adaptorKind)
		{
			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("ClickedAd"+placementAnalytic + "/MediaType=Interstitial/AdProvider=" + sender.getId());
			// Clicking ends the ad with state Clicked. When the later hide arrives with isClicked
			// true, no second onEnded is sent.
			mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Clicked, adaptorKind);
		}

		@Override
		public void onInterstitialDisplayFailed(InterstitialProvider sender, String placement,
				InterstitialAdEventListener.Kind adaptorKind)
		{
			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("DisplayAd/Result=Failure/Reason=Unknown" + placementAnalytic
					+ "/MediaType=Interstitial/AdProvider=" + sender.getId());
			// A provider-side display failure is reported with Reason=Unknown and ends the ad as
			// Failure. No re-cache is started here.
			mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failure, adaptorKind);
		}

		@Override
		public void onInterstitialHidden(InterstitialProvider sender, InterstitialAdEventListener.Kind adaptorKind, boolean isClicked)
		{
			if (L.isEnabled())
			{
				L.d("%s - Interstitial hidden, caching the next interstitial - Provider: %s", TAG,
						sender.getId());
			}
			// Hiding means the cached interstitial was used, so caching the next one starts right
			// away and is reported with timing "AfterSuccess" whether or not the ad was clicked.
			cacheInterstitial(sender);
			reportCachingStarted("AfterSuccess", mAdLogic.getConfigurationId(),
					AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
					mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial",
					sender.getId());
			// Only a hide without a click counts as Skipped. A clicked ad has already been ended
			// as Clicked by onInterstitialClicked.
			if (!isClicked)
			{
				mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Skipped, adaptorKind);
			}
		}
	}

	/**
	 * Banner callbacks keep the same per-provider failure count and retry backoff as the other
	 * kinds but send no preload analytics. Only clicks are reported.
	 */
	private class BannerManagerListener implements BannerAdListener
	{
		@Override
		public void onBannerAdCachingComplete(BannerProvider sender)
		{
			if (L.isEnabled())
			{
				L.d("%s - Banner caching succeeded - Provider: %s", TAG, sender.getId());
			}
			sender.setBannerCacheFailCount(0);
		}

		@Override
		public void onBannerAdCachingFailed(BannerProvider sender, CacheFailureReason reason)
		{
			final int failureCount = sender.getBannerCacheFailCount() + 1;
			sender.setBannerCacheFailCount(failureCount);
			if (L.isEnabled())
			{
				L.d("%s - Banner caching failed (Failures count: %d) - Provider: %s", TAG, failureCount,
						sender.getId());
			}
			
			// There is no ALREADY_CACHED check here, so every banner caching failure schedules a
			// retry.
			scheduleCacheRetry(sender, failureCount);
		}

		private void scheduleCacheRetry(final BannerProvider sender, final int failureCount)
		{
			// Same linear, capped delay as the other kinds, driven by the banner failure count.
			long delayLength = Math.min(failureCount * DELAY_INTERVAL_BETWEEN_FAILURES_MS, MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
			if (L.isEnabled())
			{
				L.d("%s - Scheduling retry attempt for banner provider in %d ms", TAG, delayLength);
			}
			AndroidScheduler.scheduleTask(new Runnable()
			{
				@Override
				public void run()
				{
					if (L.isEnabled())
					{
						L.d("%s - Retrying caching of banner provider", TAG);
					}
					// The retry only calls cacheBanner, with no "Preloading/Started" report,
					// matching the absence of banner preload reports in cacheAll.
					cacheBanner(sender);
				}
			}, delayLength);
		}

		@Override
		public void onBannerAdClicked(BannerProvider sender, String placement)
		{
			String placementAnalytic = "";
			if (placement != null)
			{
				placementAnalytic = "/AdPlacement=" + placement;
			}
			report("ClickedAd"+placementAnalytic + "/MediaType=Banner/AdProvider=" + sender.getId());
		}
	}

	/**
	 * This function caches banners, interstitials and videos from all
	 * registered ad providers.
	 */
	public void cacheAll()
	{
		if(L.isEnabled())
		{
			L.d("%s - cacheAll() called", TAG);
		}
		// A provider that implements several ad interfaces matches several of the independent
		// instanceof checks below, so each of its kinds is cached once per call.
		List<BaseAdProvider> adProviders = mAdLogic.getRegisteredProviders();
		for (int i = 0; i < adProviders.size(); ++i)
		{
			BaseAdProvider provider = adProviders.get(i);
			// Banners are cached without a "Preloading/Started" report, while the other three
			// kinds are reported with timing "Launch".
			if (provider instanceof BannerProvider)
				cacheBanner((BannerProvider) provider);
			if (provider instanceof InterstitialProvider)
			{
				cacheInterstitial((InterstitialProvider) provider);
				reportCachingStarted("Launch", mAdLogic.getConfigurationId(),
						AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
								mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial",
								provider.getId());
			}
			if (provider instanceof VideoAdProvider)
			{
				cacheVideoAd((VideoAdProvider) provider);
				reportCachingStarted("Launch", mAdLogic.getConfigurationId(),
						AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
								mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video",
								provider.getId());
			}
			if (provider instanceof IncentivisedVideoAdProvider)
			{
				cacheIncentivisedVideoAd((IncentivisedVideoAdProvider) provider);
				reportCachingStarted("Launch", mAdLogic.getConfigurationId(),
						AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
								mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo",
								provider.getId());
			}
		}
	}

	/**
	 * Builds a "Preloading/Started" path. For example, timing "Launch", config "c1", country "US",
	 * origin "o", location "l", type "Video" and provider "p" give
	 * "Preloading/Started/Timing=Launch/Json=c1/UserLocation=US/SelectedLocationType=o/SelectedLocation=l/MediaType=Video/AdProvider=p".
	 */
	private static void reportCachingStarted(String timing, String configurationId, String currUserCountryCode, String configurationOrigin, String selectedLoc, String type, String adapterId)
	{
		report("Preloading/Started/Timing=" + timing + "/Json=" + configurationId + "/UserLocation=" + currUserCountryCode + "/SelectedLocationType=" + configurationOrigin + "/SelectedLocation=" + selectedLoc + "/MediaType=" + type + "/AdProvider=" + adapterId);
	}
	private static void reportCachingSuccess(String configurationId, String currUserCountryCode, String configurationOrigin, String selectedLoc, String type, String adapterId)
	{
		report("Preloading/Result=Success/Json=" + configurationId + "/UserLocation=" + currUserCountryCode + "/SelectedLocationType=" + configurationOrigin + "/SelectedLocation=" + selectedLoc + "/MediaType=" + type + "/AdProvider=" + adapterId);
	}
	/**
	 * reason is the CacheFailureReason's toString(), inserted as is into the Reason segment.
	 */
	private static void reportCachingFailed(String reason, String configurationId, String currUserCountryCode, String configurationOrigin, String selectedLoc, String type, String adapterId)
	{
		report("Preloading/Result=Failure/Reason=" + reason + "/Json=" + configurationId + "/UserLocation=" + currUserCountryCode + "/SelectedLocationType=" + configurationOrigin + "/SelectedLocation=" + selectedLoc + "/MediaType=" + type + "/AdProvider=" + adapterId);
	}
	/**
	 * Sent instead of a failure report when an interstitial cache attempt finds one already
	 * cached, so those attempts are not counted as preload failures in analytics.
	 */
	private static void reportAlreadyCached(String configurationId, String currUserCountryCode, String configurationOrigin, String selectedLoc, String type, String adapterId)
	{
		report("Preloading/Result=AlreadyCached/Json=" + configurationId + "/UserLocation=" + currUserCountryCode + "/SelectedLocationType=" + configurationOrigin + "/SelectedLocation=" + selectedLoc + "/MediaType=" + type + "/AdProvider=" + adapterId);
	}

	/**
	 * Prefixes the page with TAG and appends the current connectivity report.
	 * "ClickedAd/MediaType=Banner/AdProvider=p" becomes
	 * "Ads_Management/ClickedAd/MediaType=Banner/AdProvider=p/conn=<report>" before it goes to the
	 * remote logger.
	 */
	static void report(String page)
	{
		String connStr = AndroidUtils.getConnectivityReport(AppContextHolder.getApplicationContext());
		String message = AndroidUtils.usFormat("%s/%s/conn=%s", TAG, page, connStr);
		RemoteLogger.getFactory().getRemoteLogger().log(2, TAG, message, true);
	}

	/**
	 * Also receives incentivised video events, which are told apart by Kind. Set it before any
	 * video show or video provider callback, since those paths call it without a null check.
	 */
	public void setVideoAdEventListener(VideoAdEventListener videoAdEventListener)
	{
		mVideoAdEventListener = videoAdEventListener;
	}

	/**
	 * Set this before showInterstitial or any interstitial click, failure or hide callback. Only
	 * onInterstitialShown tolerates a null listener.
	 */
	public void setInterstitialAdEventListener(InterstitialAdEventListener interstitialAdEventListener)
	{
		mInterstitialAdEventListener = interstitialAdEventListener;
	}

	/**
	 * Holds the receiver for alignment changes. It can be set at any time, and calls made while it
	 * is null are dropped.
	 */
	private BannerAlignmentProvider mBannerAlignmentProvider;

	public static enum BannerAlignment
	{
		topMiddle,
		topLeft,
		topRight,
		bottomMiddle,
		bottomLeft,
		bottomRight
	}

	public static interface BannerAlignmentProvider
	{
		void setBannerAlignment(BannerAlignment alignment);
	}

	/**
	 * Forwards the alignment as is. Nothing is stored, so an alignment requested before a provider
	 * is set is lost, not applied later.
	 */
	public void setBannerAlignment(BannerAlignment alignment)
	{
		if (mBannerAlignmentProvider != null)
		{
			mBannerAlignmentProvider.setBannerAlignment(alignment);
		}
		else
		{
			if (L.isEnabled())
			{
				L.w("%s - mBannerAlignmentProvider is null!", TAG);
			}
		}
	}

	public void setBannerAlignmentProvider(BannerAlignmentProvider bannerAlignmentProvider)
	{
		mBannerAlignmentProvider = bannerAlignmentProvider;
	}

	private BackPressedHandler mBackPressedHandler;

	public static interface BackPressedHandler
	{
		public boolean onBackPressed();
	}

	public void setBackPressedHandler(BackPressedHandler backPressedHandler)
	{
		mBackPressedHandler = backPressedHandler;
	}

	/**
	 * Returns the handler's answer, or false when no handler is set.
	 */
	public boolean onBackPressed()
	{
		if (mBackPressedHandler != null)
		{
			return mBackPressedHandler.onBackPressed();
		}
		return false;
	}
}
