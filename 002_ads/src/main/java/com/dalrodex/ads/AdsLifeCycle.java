/*
 * Wires the configured ad networks into one AdManager and forwards activity lifecycle events to
 * each network that was set up. onCreate must run before any other callback: it inserts a banner
 * container into the activity's view tree, builds the AdManager from the configured URL, registers
 * this object as location listener, registers an adapter for each network whose config values are
 * non-empty, caches all ads and finally hands the manager to the subclass. The per-network enabled
 * flags set during init decide which SDK calls later lifecycle methods make. A location whose
 * country code differs from the last one resets the manager.
 */
package com.dalrodex.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMSDK;
import com.mopub.mobileads.MoPubInterstitial;
import com.dalrodex.ads.adapters.AdColonyAdapter;
import com.dalrodex.ads.adapters.AdMobBannerAdapter;
import com.dalrodex.ads.adapters.AdMobInterstitialAdapter;
import com.dalrodex.ads.adapters.ChartboostAdapter;
import com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter;
import com.dalrodex.ads.adapters.MoPubBannerAdapter;
import com.dalrodex.ads.adapters.MoPubInterstitialAdapter;
import com.dalrodex.ads.adapters.StartAppAdapter;
import com.dalrodex.ads.adapters.VungleAdapter;
import com.dalrodex.ads.adapters.base.AdsReporter;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.services.location.Location;
import com.dalrodex.services.location.LocationListener;
import com.dalrodex.services.location.LocationServices;
import com.dalrodex.services.location.LocationServicesListener;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.L;
import com.vungle.sdk.VunglePub;

public abstract class AdsLifeCycle implements ActivityLifeCycle, LocationServicesListener {
	private final Activity mActivity;
	private AdManager mAdManager;
	
	/**
	 * Banner host view; the AdMob and MoPub banner adapters receive it, and the alignment provider
	 * changes its gravity.
	 */
	private RelativeLayout mAdContainer;
	
	/**
	 * Each flag is set only by its init method when the network's config values are non-empty;
	 * lifecycle callbacks check them so SDKs that were never initialised are not called and null
	 * SDK fields are not touched.
	 */
	private boolean mAdColonyEnabled;
	private boolean mVungleEnabled;
	private boolean mStartAppEnabled;
	private boolean mChartboostEnabled;
	private boolean mAdMobEnabled;
	private boolean mMillennialMediaEnabled;
	private boolean mMoPubEnabled;
	private StartAppAdapter mStartAppAdapter;
	private AdMobBannerAdapter mAdMobBannerAdapter;
	private Chartboost mChartboost;
	private ChartboostAdapter.ChartboostListener mChartboostListener;
	private MMInterstitial mMillennialMediaInterstitial;
	private MoPubInterstitial mMoPubInterstitial;
	private LocationServices mLocationServices;
	
	public AdsLifeCycle(final Activity activity) {
		mActivity = activity;
	}
	
	protected AdManager getAdManager() {
		return mAdManager;
	}
	
	public void onCreate(final Bundle savedInstanceState) {
		// The container must exist before the init methods run, because the AdMob and MoPub banner
		// adapters are constructed with mAdContainer.
		initAdContainer();
		mAdManager = new AdManager(DalrodexConfig.getInstance().getAdsConfigUrl());
		mLocationServices = ServicesProvider.instance.getLocationServices();
		mLocationServices.setListener(this);
		// init ad providers
		initVungle();
		initAdColony();
		initStartApp();
		initChartboost();
		initMillennialMedia();
		initAdMob();
		initMoPub();
		// Runs after every init method so all registered providers are covered by the cache
		// request.
		mAdManager.cacheAll();
		
		initBannerAlignmentProvider();
		initBackPressedHandler();
		
		// Called last, so the subclass gets a manager whose providers, alignment provider and
		// back-press handler are already set.
		onAdsManagerReady(mAdManager);
	}
	
	private void initBannerAlignmentProvider() {
		mAdManager.setBannerAlignmentProvider(new AdManager.BannerAlignmentProvider() {
			
			@Override
			public void setBannerAlignment(final AdManager.BannerAlignment bannerAlignment) {
				// A one-element array lets the gravity chosen here be read inside the Runnable,
				// which can only capture final variables.
				final int gravity[] = new int[1];
				
				switch (bannerAlignment) {
					case topMiddle:
						gravity[0] = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						break;
					
					case topLeft:
						gravity[0] = Gravity.TOP | Gravity.LEFT;
						break;
						
					case topRight:
						gravity[0] = Gravity.TOP | Gravity.RIGHT;
						break;
						
					case bottomMiddle:
						gravity[0] = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						break;
						
					case bottomLeft:
						gravity[0] = Gravity.BOTTOM | Gravity.LEFT;
						break;
						
					case bottomRight:
						gravity[0] = Gravity.BOTTOM | Gravity.RIGHT;
						break;
							
				}
				// The container is changed through runOnUiThread because Android views may only be
				// modified on the UI thread, and this callback is not guaranteed to run there.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mAdContainer.setGravity(gravity[0]);
						mAdContainer.invalidate();
					}
				});
			}
		});
		
	}

	private void initBackPressedHandler() {
		mAdManager.setBackPressedHandler(new AdManager.BackPressedHandler() {
			
			@Override
			public boolean onBackPressed() {
				// Routes the manager's back-press request into this class's onBackPressed and
				// reports the press as handled whatever the networks did.
				AdsLifeCycle.this.onBackPressed();
				return true;
			}
		});
		
	}

	/**
	 * Subclass hook, invoked at the end of each onCreate with the fully configured manager.
	 */
	abstract protected void onAdsManagerReady(final AdManager adManager);

	public void onDestroy() {
		// The banner adapter is null-checked because mAdMobEnabled is also set when only an AdMob
		// interstitial is configured.
		if (mAdMobEnabled && mAdMobBannerAdapter != null) {
			mAdMobBannerAdapter.onDestroy();
		}
		if (mChartboostEnabled) {
			mChartboost.onDestroy(mActivity);
		}
		// mMoPubEnabled is also set by a banner-only setup, in which case there is no
		// interstitial to destroy.
		if (mMoPubEnabled && mMoPubInterstitial != null) {
			mMoPubInterstitial.destroy();
		}
	}

	public void onResume() {
		// mAdManager is created in onCreate, so onResume must not run before onCreate; the
		// configuration is re-synced on every resume before the SDKs are resumed.
		mAdManager.syncConfiguration();
		if (mVungleEnabled) {
			VunglePub.onResume();
		}
		if (mAdColonyEnabled) {
			AdColony.resume(mActivity);
		}
		if (mAdMobEnabled && mAdMobBannerAdapter != null) {
			mAdMobBannerAdapter.onResume();
		}
		
		if (mStartAppEnabled) {
			mStartAppAdapter.onResume();
		}
		
	}

	public void onPause() {
		if (mVungleEnabled) {
			VunglePub.onPause();
		}
		if (mAdColonyEnabled) {
			AdColony.pause();
		}
		if (mAdMobEnabled && mAdMobBannerAdapter != null) {
			mAdMobBannerAdapter.onPause();
		}
		
		if (mStartAppEnabled) {
			mStartAppAdapter.onPause();
		}
		
	}

	public void onStart() {
		// Location services start here and stop in onStop; Chartboost also begins a new session on
		// each start.
		mLocationServices.onStart();
		if (mChartboostEnabled) {
			mChartboost.onStart(mActivity);
			mChartboost.startSession();
		}
	}

	public void onStop() {
		mLocationServices.onStop();
		if (mChartboostEnabled) {
			mChartboost.onStop(mActivity);
		}
	}

	public void onSaveInstanceState(final Bundle outState) {
		
	}

	public void onActivityResult(final int requestCode, int resultCode, final Intent resultData) {
		
	}

	public void onNewIntent(final Intent intent) {
		
	}

	public void onBackPressed() {
		// StartApp is notified of every back press before Chartboost is asked.
		if (mStartAppEnabled) {
			mStartAppAdapter.onBackPressed();
		}
		if (chartboostOnBackPressed()) {
			return;
		}
		
	}

	/**
	 * Adds a full-size RelativeLayout as the last child of the activity's first content child. The
	 * layout params class must match the parent's class, hence the FrameLayout, RelativeLayout and
	 * LinearLayout branches; any other parent type aborts onCreate with a RuntimeException.
	 */
	private void initAdContainer() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		final View topMostChild = content.getChildAt(0);
		// The banner container needs a ViewGroup parent to be attached to.
		if (!(topMostChild instanceof ViewGroup)) {
			throw new RuntimeException("Topmost view of activity is not a ViewGroup descandant, type of view is: " + topMostChild.getClass());
		}
		mAdContainer = new RelativeLayout(mActivity);
		((ViewGroup) topMostChild).addView(mAdContainer);
		
		ViewGroup.MarginLayoutParams lp;
		if (topMostChild instanceof FrameLayout) {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else if (topMostChild instanceof RelativeLayout) {
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else if (topMostChild instanceof LinearLayout) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			throw new RuntimeException("Unsupported topmost container class: " + topMostChild.getClass());
		}
		lp.bottomMargin = 0;
		lp.topMargin = 0;
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		mAdContainer.setLayoutParams(lp);
		mAdContainer.setPadding(0, 0, 0, 0);
	}

	/**
	 * Treats null and "" alike as not configured; a value made only of spaces counts as
	 * configured.
	 */
	private static boolean strNotEmpty(final String str) {
		return str != null && !"".equals(str);
	}
	
	/**
	 * Interstitial and banner are set up independently, and either one alone sets mMoPubEnabled;
	 * banner events are reported through an AdsReporter.
	 */
	private void initMoPub() {
		final String interstitialId = DalrodexConfig.getInstance().getMoPubInterstitialId();
		final String bannerId = DalrodexConfig.getInstance().getMoPubBannerId();
		
		if (strNotEmpty(interstitialId)) {
			mMoPubInterstitial = new MoPubInterstitial(mActivity, interstitialId);
			mAdManager.registerAdProvider(new MoPubInterstitialAdapter(mActivity, mMoPubInterstitial));
			mMoPubEnabled = true;
		}
		
		if (strNotEmpty(bannerId)) {
			MoPubBannerAdapter moPubBannerAdapter = new MoPubBannerAdapter(mActivity, mAdContainer, bannerId);
			moPubBannerAdapter.setListener(new AdsReporter(mActivity));
			mAdManager.registerAdProvider(moPubBannerAdapter);
			mMoPubEnabled = true;
		}
	}

	/**
	 * The SDK is initialised before the interstitial is created. The log level passed to MMLog
	 * follows whether L logging is on.
	 */
	private void initMillennialMedia() {
		final String appId = DalrodexConfig.getInstance().getMillennialMediaAppId();
		
		if (strNotEmpty(appId)) {
			MMSDK.initialize(mActivity);
			if (L.isEnabled()) {
				MMLog.setLogLevel(3);
			} else {
				MMLog.setLogLevel(2);
			}
			mMillennialMediaInterstitial = new MMInterstitial(mActivity);
			mMillennialMediaInterstitial.setApid(appId);
			
			mAdManager.registerAdProvider(new MillennialMediaInterstitialAdapter(mActivity, mMillennialMediaInterstitial));
			mMillennialMediaEnabled = true;
		}
		
		
	}

	/**
	 * The same test device id is passed to both the interstitial and the banner adapter; either ad
	 * unit id alone enables AdMob.
	 */
	private void initAdMob() {
		final String bannersAdUnitId = DalrodexConfig.getInstance().getAdMobBannersAdUnitId();
		final String interstitialAdUnitId = DalrodexConfig.getInstance().getAdMobInterstitialsAdUnitId();
		final String testDeviceId = DalrodexConfig.getInstance().getAdMobTestDeviceId();
		
		if (strNotEmpty(interstitialAdUnitId)) {
			mAdManager.registerAdProvider(new AdMobInterstitialAdapter(mActivity, interstitialAdUnitId, testDeviceId));
			mAdMobEnabled = true;
		}
		
		if (strNotEmpty(bannersAdUnitId)) {
			mAdMobBannerAdapter = new AdMobBannerAdapter(mActivity, mAdContainer, bannersAdUnitId, testDeviceId);
			mAdMobBannerAdapter.setListener(new AdsReporter(mActivity));
			mAdManager.registerAdProvider(mAdMobBannerAdapter);
			mAdMobEnabled = true;
		}
	}

	/**
	 * Needs both app id and signature. The listener and adapter refer to each other: the listener
	 * is handed to Chartboost.onCreate first, then linked to the adapter through setAdapter so
	 * later callbacks can reach it.
	 */
	private void initChartboost() {
		final String appId = DalrodexConfig.getInstance().getChartboostAppId();
		final String appSignature = DalrodexConfig.getInstance().getChartboostAppSignature();
		
		if (strNotEmpty(appId) && strNotEmpty(appSignature)) {
			mChartboost = Chartboost.sharedChartboost();
			mChartboostListener = new ChartboostAdapter.ChartboostListener();
			mChartboost.onCreate(mActivity, appId, appSignature, mChartboostListener);
			
			ChartboostAdapter chartboostAdapter = new ChartboostAdapter(mChartboost, mChartboostListener);
			mChartboostListener.setAdapter(chartboostAdapter);
			mAdManager.registerAdProvider(chartboostAdapter);
			
			mChartboostEnabled = true;
		}
	}

	/**
	 * Both the developer id and the app id must be non-empty.
	 */
	private void initStartApp() {
		final String developerId = DalrodexConfig.getInstance().getStartAppDeveloperId();
		final String appId = DalrodexConfig.getInstance().getStartAppAppId();
		
		if (strNotEmpty(developerId) && strNotEmpty(appId)) {
			mStartAppAdapter = new StartAppAdapter(mActivity, developerId, appId);
			mAdManager.registerAdProvider(mStartAppAdapter);
			
			mStartAppEnabled  = true;
		}
		
	}

	/**
	 * All three ids are required. The store name follows the package origin: an Amazon install
	 * gives "version:1.0,store:amazon,skippable", and any other origin gives store:google.
	 */
	private void initAdColony() {
		final String appId = DalrodexConfig.getInstance().getAdColonyAppId();
		final String videoId = DalrodexConfig.getInstance().getAdColonyVideoZoneId();
		final String incentivisedVideoId = DalrodexConfig.getInstance().getAdColonyIncentivisedVideoZoneId();
		
		
		if (strNotEmpty(appId) && strNotEmpty(videoId) && strNotEmpty(incentivisedVideoId)) {
			final AndroidUtils.PackageOrigin packageOrigin = AndroidUtils.getPackageOrigin(mActivity, mActivity.getPackageName());
			final boolean isAmazon = packageOrigin.getOrigin() == AndroidUtils.PackageOrigin.Origin.Amazon;
			final String forStore = isAmazon ? "amazon" : "google";
			
			final String clientOptions = "version:1.0,store:" + forStore + ",skippable";
			AdColony.configure(mActivity, clientOptions, appId,
					new String[]{videoId, incentivisedVideoId});
			
			AdColonyAdapter adColonyAdapter = new AdColonyAdapter(videoId, incentivisedVideoId);
			// The same adapter is registered twice, cast to each interface, so the compiler picks
			// the registerAdProvider overload for plain video and then the one for incentivised
			// video.
			mAdManager.registerAdProvider((VideoAdProvider) adColonyAdapter);
			mAdManager.registerAdProvider((IncentivisedVideoAdProvider) adColonyAdapter);
			
			mAdColonyEnabled = true;
		}
	}

	private void initVungle() {
		final String appId = DalrodexConfig.getInstance().getVungleAppId();
		
		if (strNotEmpty(appId)) {
			VunglePub.init(mActivity, appId);
			
			VungleAdapter vungleAdapter = new VungleAdapter();
			// As with AdColony, the casts select the plain-video and incentivised-video
			// registration overloads for the same adapter.
			mAdManager.registerAdProvider((VideoAdProvider) vungleAdapter);
			mAdManager.registerAdProvider((IncentivisedVideoAdProvider) vungleAdapter);
			
			mVungleEnabled = true;
		}
		
	}

	@Override
	public void onLocationConnected() {
		if (L.isEnabled()) {
			L.d("%s - Location service connected", "Ads_Management");
		}
		
		LocationListener locationListener = new LocationListener() {
			
			@Override
			public void onLocationAvailable(final Location location) {
				if (location != null) {
					if (L.isEnabled()) {
						L.d("%s - New location available", "Ads_Management");
					}
					// Comparing country codes means a move within one country, e.g. "US" to "US",
					// keeps the current ad state and only logs.
					if (AdLogic.lastLocation == null ||
							!AdLogic.lastLocation.getmCountryCode().equals(location.getmCountryCode())) {
						AdLogic.lastLocation = location;
						ServicesProvider.instance.getLocationServices().saveLocationToPersistentStorage(location);
						mAdManager.reset();
					} else {
						if (L.isEnabled()) {
							L.d("%s - Location remains unchanged.", "Ads_Management");
						}
					}
					
				} else {
					if (L.isEnabled()) {
						L.d("%s - No location available - retrieving location from persistent storage", "Ads_Management");
					}
					Location loadedLocation = ServicesProvider.instance.getLocationServices().loadLocationFromPersistentStorage();
					if (loadedLocation != null) {
						AdLogic.lastLocation = loadedLocation;
						mAdManager.reset();
					}
				}
			}
		};
		
		ServicesProvider.instance.getLocationServices().retrieveLocation(locationListener);
	}

	@Override
	public void onLocationDisconnected() {
		if (L.isEnabled()) {
			L.d("%s - Location service disconnected", "Ads_Management");
		}
	}

	@Override
	public void onLocationConnectionFailed() {
		if (L.isEnabled()) {
			L.d("%s - Location service connection failed", "Ads_Management");
		}
	}

	/**
	 * Returns false when Chartboost is not configured, since mChartboost is then null; otherwise
	 * returns Chartboost's own answer.
	 */
	protected boolean chartboostOnBackPressed() {
		if (mChartboostEnabled) {
			return mChartboost.onBackPressed();
		}
		return false;
	}
}
