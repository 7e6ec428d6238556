// Stand-in for the Chartboost SDK's shared instance: caching always fills; a shown interstitial stays up until back is pressed.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Chartboost {

    private static final String LOCATION = "Default";
    private static final Chartboost INSTANCE = new Chartboost();

    /** Empty: the adapter only passes it through. */
    public static class CBAgeGateConfirmation {
    }

    private Context mContext;
    private ChartboostDelegate mDelegate;
    private boolean mCached;
    private boolean mShowing;

    private Chartboost() {
    }

    public static Chartboost sharedChartboost() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        mContext = activity;
        mDelegate = delegate;
        mCached = false;
        mShowing = false;
    }

    public Context getContext() {
        return mContext;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void startSession() {
    }

    public void cacheInterstitial() {
        mCached = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate delegate = mDelegate;
                if (delegate != null) {
                    delegate.didCacheInterstitial(LOCATION);
                }
            }
        });
    }

    public boolean hasCachedInterstitial() {
        return mCached;
    }

    public void showInterstitial() {
        ChartboostDelegate delegate = mDelegate;
        if (!mCached || delegate == null || !delegate.shouldDisplayInterstitial(LOCATION)) {
            return;
        }
        mCached = false;
        mShowing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate delegate = mDelegate;
                if (delegate != null) {
                    delegate.didShowInterstitial(LOCATION);
                }
            }
        });
    }

    /** Closes an interstitial that is up; returns whether the back press was used for that. */
    public boolean onBackPressed() {
        if (!mShowing) {
            return false;
        }
        mShowing = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate delegate = mDelegate;
                if (delegate != null) {
                    delegate.didCloseInterstitial(LOCATION);
                }
            }
        });
        return true;
    }

    /** Test hook: the delegate given to onCreate, so a test can call it as the SDK would. */
    public ChartboostDelegate getDelegate() {
        return mDelegate;
    }
}
