/*
 * Wraps an AdMob InterstitialAd. cacheInterstitial builds a fresh request on the UI thread,
 * showInterstitial records the placement and shows the ad on the UI thread, and the SDK callbacks
 * are forwarded to the base class's mListener. An atomic loaded flag is set on load and cleared by
 * reset, which runs after a failed load, a close or leaving the application. A shown ad must
 * therefore be cached again before hasCachedInterstitial returns true.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.api.ads.IntersititialAdKind;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls an AdMob interstitial.
 */
public class AdMobInterstitialAdapter extends AbstractInterstitialProvider {


    /**
     * Used only to post load and show calls onto the UI thread.
     */
    private Activity mActivity;
    private InterstitialAd mAd;
    private String mLastPlacement;
    private String mTestDeviceId;
    /**
     * Set by onAdLoaded and cleared by reset, and read by hasCachedInterstitial.
     */
    private AtomicBoolean mIsLoaded = new AtomicBoolean();
    /**
     * Never reassigned, so every event reports NonOverlay, which matches supportsOverlay returning
     * false.
     */
    private IntersititialAdKind mLastRequestedInterstitialType = IntersititialAdKind.NonOverlay;

    /**
     * Create an interstitial adapter.
     *
     * @param activity     the current activity
     * @param adUnitId     AdMob Unit Id
     * @param testDeviceId test device id, added to requests when not blank
     */

    public AdMobInterstitialAdapter(final Activity activity,
            final String adUnitId, final String testDeviceId) {
        this.mActivity = activity;
        this.mTestDeviceId = testDeviceId;
        this.mAd = new InterstitialAd(activity);
        this.mAd.setAdUnitId(adUnitId);
        this.mAd.setAdListener(new AdListener() {

            // Set when the user leaves the app, passed to onInterstitialHidden, then cleared, so a
            // later close without a click reports false.
            private boolean mWasClicked = false;

            public void onAdLoaded() {
                AdMobInterstitialAdapter.this.mIsLoaded.set(true);
                // mListener comes from the base class and is called without a null check, so it
                // must be set before an ad loads.
                AdMobInterstitialAdapter.this.mListener.onInterstitialCachingComplete(
                        AdMobInterstitialAdapter.this);
            }

            public void onAdFailedToLoad(final int errorCode) {
                final CacheFailureReason reason = AdMobErrorTranslator
                        .translateErrorCode(errorCode);
                AdMobInterstitialAdapter.this.mListener.onInterstitialCachingFailed(
                        AdMobInterstitialAdapter.this, reason);
                // The listener is told of the failure before reset clears the placement and the
                // loaded flag.
                AdMobInterstitialAdapter.this.reset();
            }

            public void onAdOpened() {
                AdMobInterstitialAdapter.this.mListener.onInterstitialShown(
                        AdMobInterstitialAdapter.this,
                        AdMobInterstitialAdapter.this.mLastPlacement,
                        AdMobInterstitialAdapter.this.mLastRequestedInterstitialType);

            }

            public void onAdClosed() {
                AdMobInterstitialAdapter.this.mListener.onInterstitialHidden(
                        AdMobInterstitialAdapter.this,
                        AdMobInterstitialAdapter.this.mLastRequestedInterstitialType,
                        this.mWasClicked);
                this.mWasClicked = false;
                // Runs after the hidden event, so the listener still sees the click flag before
                // the ad counts as no longer cached.
                AdMobInterstitialAdapter.this.reset();
            }

            public void onAdLeftApplication() {
                this.mWasClicked = true;
                AdMobInterstitialAdapter.this.mListener.onInterstitialClicked(
                        AdMobInterstitialAdapter.this,
                        AdMobInterstitialAdapter.this.mLastPlacement,
                        AdMobInterstitialAdapter.this.mLastRequestedInterstitialType
                );
                // Because reset also runs here, the loaded flag drops as soon as the user leaves
                // the app, before the close event.
                AdMobInterstitialAdapter.this.reset();
            }
        });
    }

    public String getId() {
        return "AdMob";
    }

    public boolean supportsOverlay() {
        return false;
    }

    public boolean supportsNonOverlay() {
        return true;
    }

    public void cacheInterstitial() {

        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdRequest.Builder builder = new AdRequest.Builder();

                // A test device is added only when the id is non-null and not blank; for example,
                // "  " trims to length 0 and is skipped.
                if (AdMobInterstitialAdapter.this.mTestDeviceId != null
                        && AdMobInterstitialAdapter.this.mTestDeviceId.trim().length() > 0) {
                    builder.addTestDevice(AdMobInterstitialAdapter.this.mTestDeviceId);
                }
                AdMobInterstitialAdapter.this.mAd.loadAd(builder.build());
            }
        });
    }


    public boolean hasCachedInterstitial() {
        return this.mIsLoaded.get();
    }

    public void showInterstitial(final String placement) {

        // Stored before the show is posted so that onAdOpened reports this placement; mIsLoaded is
        // not checked first.
        this.mLastPlacement = placement;
        this.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdMobInterstitialAdapter.this.mAd.show();
            }
        });
    }

    /**
     * Leaves the listener's click flag alone; onAdClosed clears that flag itself.
     */
    private void reset() {
        this.mLastPlacement = null;
        this.mIsLoaded.set(false);

    }
}
