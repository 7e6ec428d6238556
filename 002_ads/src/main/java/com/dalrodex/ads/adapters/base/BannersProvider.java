/*
 * Base for banner provider wrappers, holding retry and refresh intervals read from config. The
 * activity and container are held only through weak references. The listener is guarded by the
 * object's lock. A provider must be constructed on the main thread and throws otherwise. Refreshes
 * use one CountDownTimer that is only touched inside inMainLooper actions. inMainLooper runs an
 * action inline on the main thread and otherwise posts it to the activity. Once the activity has
 * been collected, posted actions are dropped.
 */
package com.dalrodex.ads.adapters.base;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;

import java.lang.ref.WeakReference;

/**
 * This class defines interface for advertisement provider wrapper classes.
 */
public abstract class BannersProvider
{
    // ---------------------------------------------------------------------------
    /**
     * Listener represents the listener to banner events of a single provider.
     */
    public interface Listener
    {
        void onAdReceived(BannersProvider source, AdType type);

        void onAdReceiveFailed(BannersProvider source);

        void onAdClicked(BannersProvider source);

        void onAdShown(BannersProvider source);
    }

    // ---------------------------------------------------------------------------
    // Possible ad types
    public enum AdType
    {
        Unknown,
        House,      // Self promotion ad 
        Paid        // Paid advertisement
    }

    /**
     * Both intervals are read once, at construction, so later config changes don't reach an
     * existing provider.
     */
    protected final int                     RETRY_WAIT_SECS;
    protected final int                     REFRESH_INTERVAL_SECS;
    protected final WeakReference<ViewGroup> viewContainerRef;
    protected final WeakReference<Activity>  activityRef;
    /**
     * Non-null exactly while a refresh is pending; it is set and cleared only inside main-thread
     * actions.
     */
    protected CountDownTimer                refreshTimer = null;
    private String                          mProviderName;
    private Listener                        mListener;

    // ---------------------------------------------------------------------------
    // Constructor
    public BannersProvider(Activity activity, ViewGroup container, String providerName)
    {
        RETRY_WAIT_SECS = DalrodexConfig.getInstance().getAdsRetryWaitSecs();
        REFRESH_INTERVAL_SECS = DalrodexConfig.getInstance().getAdsRefreshIntervalSecs();

        viewContainerRef = new WeakReference<ViewGroup>(container);
        activityRef = new WeakReference<Activity>(activity);
        mProviderName = providerName;
        
        // validate constructed from UI thread
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId())
        {
            // The check runs after the fields are assigned, and failing it throws out of the
            // constructor.
            throw new RuntimeException("AdsProvider must be initialized from main looper!");
        }
    }

    // ---------------------------------------------------------------------------
    // Return the name of the provider
    public String getProviderName()
    {
        return mProviderName;
    }

    /**
     * Synchronized together with getListener, so a listener set on one thread is seen by reads on
     * another.
     */
    public synchronized void setListener(Listener listener)
    {
        mListener = listener;
    }

    // ---------------------------------------------------------------------------
    // Actions
    public abstract void destroy();

    public abstract void show();

    public abstract void hide();

    protected abstract void sendAdRequest();

    protected abstract void abortAdRequest();

    protected abstract String getUnitId();

    // ---------------------------------------------------------------------------
    public final synchronized Listener getListener()
    {
        return mListener;
    }

    // ---------------------------------------------------------------------------
    protected final void scheduleRefresh(final int seconds)
    {
        // Example: seconds = 30 gives a time of 30000 ms.
        final int time = seconds * 1000;
        inMainLooper(new Runnable() {
            public void run()
            {
                // At most one refresh is pending; a call made while one is pending is ignored, so
                // the earlier deadline stays.
                if (refreshTimer != null)
                {
                    return;
                }

                if (L.isEnabled())
                {
                    L.d("%s - Scheduling an ad retrival attempt in %d seconds", "Ads_Management", seconds);
                }
                // The tick interval equals the total time, so the timer's work is all in onFinish.
                refreshTimer = new CountDownTimer(time, time) {
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    public void onFinish()
                    {
                        // The field is cleared before the request, so a later scheduleRefresh
                        // call, including one from the request path, can start a new timer.
                        refreshTimer = null;
                        sendAdRequest();
                    }
                }.start();
            }
        });
    }

    // ---------------------------------------------------------------------------
    protected final void abortScheduledRefresh()
    {
        inMainLooper(new Runnable() {
            public void run()
            {
                if (refreshTimer != null)
                {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        });
    }

    // ---------------------------------------------------------------------------
    // simply convenience method to run actions on the main looper

    protected final void inMainLooper(Runnable action)
    {
        // The main thread is found by comparing thread ids.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId())
        {
            action.run();
        }
        else
        {
            // With no activity left, the action is dropped without running.
            if (activityRef.get() != null)
            {
                activityRef.get().runOnUiThread(action);
            }
        }
    }
}
