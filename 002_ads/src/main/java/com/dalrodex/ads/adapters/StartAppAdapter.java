/*
 * Wraps the StartApp SDK as an interstitial provider that offers only non-overlay ads. Both
 * cacheInterstitial and showInterstitial post their SDK calls to the activity's UI thread and
 * report results later through the inherited mListener, not through return values. Loading passes
 * the last known location when AdLogic has one. Readiness is always read from the SDK object, and
 * the hosting code forwards resume, pause and back-key events to that same object.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.dalrodex.ads.AdLogic;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.utils.L;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.model.AdPreferences;

public class StartAppAdapter extends AbstractInterstitialProvider
{
    private static final String TAG                        = "StartApp";
    private Activity                               mActivity;
    private StartAppAd                             mInterstitial;
    /**
     * Reported as the kind in every shown, hidden and display-failed callback; nothing in this
     * class reassigns it, so it stays NonOverlay, which matches supportsNonOverlay.
     */
    private InterstitialAdEventListener.Kind mLastRequestedInterstitialType = InterstitialAdEventListener.Kind.NonOverlay;

    // -----------------------------------------------------------------------
    public StartAppAdapter(Activity activity, String developerId, String appId)
    {
        mActivity = activity;    
        // The SDK is initialised with the given ids before the ad object is built from the same
        // activity.
        StartAppAd.init(activity, developerId, appId);
        mInterstitial = new StartAppAd(activity);
    }

    @Override
    public String getId()
    {
        return TAG;
    }

    @Override
    public boolean supportsOverlay()
    {
        return false;
    }

    @Override
    public boolean supportsNonOverlay()
    {
        return true;
    }

    @Override
    public void cacheInterstitial()
    {
        // Loading is posted to the UI thread so callers on any thread can ask for caching; the
        // method returns at once and the outcome arrives later through the listener.
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                AdEventListener eventListener = new AdEventListener() {

                    @Override
                    public void onReceiveAd(Ad ad)
                    {
                        // Success is only signalled to the listener; no flag is kept here, since
                        // hasCachedInterstitial asks the SDK directly.
                        mListener.onInterstitialCachingComplete(StartAppAdapter.this);
                        
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad)
                    {
                        // Every StartApp load failure is reported as UNKNOWN, whatever the
                        // cause.
                        mListener.onInterstitialCachingFailed(StartAppAdapter.this, new CacheFailureReason(CacheFailureReason.UNKNOWN));
                    }
                    
                };
                
                // Stays null when no location is known, which selects the plain loadAd overload
                // below.
                AdPreferences adPrefs = null;
                
                if (AdLogic.lastLocation != null)
                {
                    if (L.isEnabled())
                    {
                        L.d("%s - StartApp with location!", TAG);    
                    }
                    
                    // The preferences carry the latitude and longitude of AdLogic.lastLocation.
                    adPrefs =  new AdPreferences().setLatitude(AdLogic.lastLocation.getmLatitude()).setLongitude(AdLogic.lastLocation.getmLongitude());
                }
                
                if (adPrefs != null)
                {
                    mInterstitial.loadAd(adPrefs, eventListener);    
                }
                else
                {
                    mInterstitial.loadAd(eventListener);    
                }
                
            }
        });
        
    }

    @Override
    public boolean hasCachedInterstitial()
    {
        return mInterstitial.isReady();
    }

    @Override
    public void showInterstitial(final String placement)
    {
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // showAd reports through its return value whether display started; the display,
                // hide and click events arrive later through this listener.
                boolean success = mInterstitial.showAd(new AdDisplayListener() {
                    
                    @Override
                    public void adHidden(Ad ad) {
                        mListener.onInterstitialHidden(StartAppAdapter.this, mLastRequestedInterstitialType, false);
                        
                    }
                    
                    @Override
                    public void adDisplayed(Ad ad) {
                        mListener.onInterstitialShown(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
                        
                    }
                    
                    @Override
                    public void adClicked(Ad ad) {
                        // A click goes through onInterstitialHidden with the third argument true,
                        // which tells it apart from the ordinary close in adHidden.
                        mListener.onInterstitialHidden(StartAppAdapter.this, mLastRequestedInterstitialType, true);
                        
                    }
                });
                
                if (!success)
                {
                    // The failure uses the same placement and kind as the success callbacks.
                    mListener.onInterstitialDisplayFailed(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
                }
            }
        });
        
    }

    /**
     * This method, onPause and onBackPressed only forward to the SDK instance; nothing in this
     * class calls them, so the hosting activity has to.
     */
    public void onResume()
    {
        mInterstitial.onResume();
        
    }

    public void onPause()
    {
        mInterstitial.onPause();
        
    }

    public void onBackPressed()
    {
        mInterstitial.onBackPressed();
    }
}
