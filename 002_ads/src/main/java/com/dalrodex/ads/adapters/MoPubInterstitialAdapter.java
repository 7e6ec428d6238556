/*
 * Adapts a MoPubInterstitial to InterstitialProvider. Load and show are posted to the activity's
 * UI thread, and readiness is read straight from the SDK. setListener installs an SDK listener
 * that turns MoPub events into InterstitialListener calls, with show and click events carrying the
 * placement from the last showInterstitial and the fixed NonOverlay kind. That SDK listener also
 * tracks whether a click happened during the current showing, so the dismiss event can report it.
 * Without setListener, no SDK listener is installed and no events are forwarded.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.utils.L;

/**
 * {@link InterstitialProvider} implementation which wraps the MoPub
 * {@link MoPubInterstitial} instance.
 * 
 */
public class MoPubInterstitialAdapter implements InterstitialProvider {
    private MoPubInterstitial mInterstitial;
    private InterstitialListener mListener;
    private String mLastInterstitialPlacement;
    private Activity mActivity;
    private int mFailCount = 0;

    private InterstitialAdEventListener.Kind mLastRequestedInterstitialType = InterstitialAdEventListener.Kind.NonOverlay;

    public MoPubInterstitialAdapter(Activity activity, MoPubInterstitial mopubInterstitial) {
        // The activity is stored before the null check and is not checked itself; both posting
        // methods need it.
        mActivity = activity;
        if (mopubInterstitial == null) {
            throw new IllegalArgumentException("mopubInterstitial cannot be null!");
        }
        this.mInterstitial = mopubInterstitial;
    }

    /**
     * Constructor.
     * 
     * @param mopubInterstitial
     *            {@link MoPubInterstitial} instance which this class will
     *            wrap.
     * @param listener
     *            {@link InterstitialListener} to send callbacks to.
     */
    public MoPubInterstitialAdapter(Activity activity, MoPubInterstitial mopubInterstitial,
            InterstitialListener listener) {
        // The delegated constructor validates the interstitial first, then setListener rejects a
        // null listener.
        this(activity, mopubInterstitial);
        setListener(listener);
    }

    @Override
    public void showInterstitial(String placement) {
        mLastInterstitialPlacement = placement;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The boolean from show() is only logged; no failure callback is sent when it is
                // false.
                boolean result = mInterstitial.show();
                if (L.isEnabled()) {
                    L.d("%s - showInterstitial() returned: %b", "Ads_Management", result);
                }
            }
        });
        
    }

    @Override
    public void cacheInterstitial() {
            mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (L.isEnabled()) {
                    L.d("%s - Caching a MoPub interstitial.", "Ads_Management");
                }
                // The result arrives through onInterstitialLoaded or onInterstitialFailed.
                mInterstitial.load();    
            }
        });
        
    }

    @Override
    public boolean hasCachedInterstitial() {
        // Asks the SDK directly, so no local flag has to be kept in step.
        boolean hasCached = mInterstitial.isReady();

        if (L.isEnabled()) {
            L.d("%s - MoPub interstitial cached: %b", "Ads_Management", hasCached);
        }

        return hasCached;
    }

    public void setListener(InterstitialListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }

        // Each call installs a new SDK listener, which also restarts the click flag at false.
        this.mListener = listener;
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            // Set on click, reported on dismiss, then reset so the next showing starts unclicked.
            // For example, a click then a dismiss gives onInterstitialHidden(..., true), and a
            // later dismiss with no click gives false.
            private boolean mWasClicked = false;
            
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                mListener.onInterstitialShown(MoPubInterstitialAdapter.this, mLastInterstitialPlacement,
                        mLastRequestedInterstitialType);
            }

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                mListener.onInterstitialCachingComplete(MoPubInterstitialAdapter.this);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                if (L.isEnabled()) {
                    L.e("%s - MoPub failed to load interstitial - Reason: %s",
                            "Ads_Management",
                            errorCode);
                }

                mListener.onInterstitialCachingFailed(MoPubInterstitialAdapter.this,
                        MoPubErrorTranslator.translateErrorCode(errorCode));
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                mListener.onInterstitialHidden(MoPubInterstitialAdapter.this, mLastRequestedInterstitialType,
                        mWasClicked);
                mWasClicked = false;
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                mWasClicked = true;
                mListener.onInterstitialClicked(MoPubInterstitialAdapter.this, mLastInterstitialPlacement,
                        mLastRequestedInterstitialType);                
            }
        });
    }

    @Override
    public boolean supportsOverlay() {
        // Non-overlay only, matching the NonOverlay kind that the events report.
        return false;
    }

    @Override
    public boolean supportsNonOverlay() {
        return true;
    }

    @Override
    public String getId() {
        return "MoPub";
    }

    @Override
    public int getInterstitialCacheFailCount() {
        // Stored and returned only; the adapter never updates it when a load fails.
        return mFailCount;
    }

    @Override
    public void setInterstitialCacheFailCount(int count) {
        this.mFailCount = count;        
    }

}
