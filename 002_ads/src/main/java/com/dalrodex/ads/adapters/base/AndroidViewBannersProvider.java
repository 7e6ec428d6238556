/*
 * Base for banner providers whose ad is an Android view of type T. show, hide and destroy all run
 * through inMainLooper, so the view is only touched on the main thread. show asks for a new ad
 * every time and makes the view visible only when the subclass reports it ready. hide cancels the
 * pending refresh and the request in flight, then sets the view to GONE. destroy detaches the view
 * from its container and passes it to the subclass to release.
 */
package com.dalrodex.ads.adapters.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrodex.utils.L;

public abstract class AndroidViewBannersProvider<T extends View> extends BannersProvider
{
    /**
     * Records the last show or hide request so subclasses can check it; it starts as true.
     */
    protected boolean      visible = true;

    public AndroidViewBannersProvider(Activity activity, ViewGroup container, String providerName)
    {
        super(activity, container, providerName);
    }

    // ---------------------------------------------------------------------------
    @Override
    public void show()
    {
        inMainLooper(new Runnable() {
            public void run()
            {
                // The request goes out before the view is checked, so a provider with no view yet
                // still asks for an ad.
                sendAdRequest();

                visible = true;
                T adView = getAdView();

                if (adView != null)
                {
                    if (L.isEnabled())
                    {
                        L.d("%s - Showing ad view", "Ads_Management");
                    }

                    // When the view isn't ready, its visibility is left unchanged and onAdShown
                    // does not fire.
                    if (isReady())
                    {
                        adView.setVisibility(View.VISIBLE);

                        Listener listener = getListener();
                        if (listener != null)
                        {
                            listener.onAdShown(AndroidViewBannersProvider.this);
                        }
                    }
                }
                else
                {
                    if (L.isEnabled())
                    {
                        L.d("%s - No ad view - nothing to show", "Ads_Management");
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------------
    @Override
    public void hide()
    {
        inMainLooper(new Runnable() {
            public void run()
            {
                // The refresh is cancelled as well as the current request, so a timer that is
                // already pending can't send a new request after the banner is hidden.
                abortScheduledRefresh();
                abortAdRequest();

                visible = false;
                T adView = getAdView();

                if (adView != null)
                {
                    if (L.isEnabled())
                    {
                        L.d("%s - Hiding ad view", "Ads_Management");
                    }
                    adView.setVisibility(View.GONE);
                }
                else
                {
                    if (L.isEnabled())
                    {
                        L.d("%s - No ad view - nothing to hide", "Ads_Management");
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------------
    protected abstract void destroyAdView(T adView);

    @Override
    public void destroy()
    {
        inMainLooper(new Runnable() {
            public void run()
            {
                abortScheduledRefresh();
                T adView = getAdView();

                if (adView != null)
                {
                    // The container is held weakly and may already be gone, in which case removal
                    // is skipped.
                    ViewGroup viewContainer = viewContainerRef.get();

                    if (viewContainer != null)
                    {
                        viewContainer.removeView(adView);
                    }

                    // The request is aborted and the view released only when a view exists;
                    // without one, destroy only cancels the refresh.
                    abortAdRequest();

                    destroyAdView(adView);
                }
            }
        });
    }

    // if this banner has a cached view which can be currently loaded
    protected abstract boolean isReady();

    // ---------------------------------------------------------------------------
    // the main view of this provider - the view from the SDK which will be shown
    // on the application layout to display overlay banner
    protected abstract T getAdView();

}
