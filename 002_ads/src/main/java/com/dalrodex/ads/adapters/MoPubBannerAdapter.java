/*
 * Shows MoPub banners inside a host container through the AndroidViewBannersProvider base, and
 * also reports to a separate BannerAdListener. The constructor builds a MoPubView subclass, hides
 * it, starts the first load, attaches it to the container and then installs the MoPub banner
 * listener. That listener drives the shared state: a load sets mReady, resizes the view to a
 * density-scaled 320x50, and turns autorefresh off while the view is not visible; a failure clears
 * mReady. Caching later re-enables autorefresh instead of calling loadAd again. setListener must
 * be called before the first load result, as the callbacks use mBannerListener without a check.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.dalrodex.ads.BannerProvider;
import com.dalrodex.ads.adapters.base.AndroidViewBannersProvider;
import com.dalrodex.ads.adapters.base.BannersProvider;
import com.dalrodex.utils.L;

/**
 * {@link BannerProvider} implementation which wraps the MoPub {@link MoPubView}
 *
 */
public class MoPubBannerAdapter extends AndroidViewBannersProvider<MoPubView> implements BannerProvider
{
    /**
     * Banner size in density-independent units. The load callback multiplies it by density; for
     * example, density 2.0 gives 640x100 pixels. Logging falls back to these values when the view
     * reports 0.
     */
    private final static int AD_WIDTH = 320;
    private final static int AD_HEIGHT = 50;
    /**
     * Screen density, read once in the constructor and used to size the view on every load.
     */
    private final float density;
    private final String mAdUnitId;
    private MyMoPubView mMoPubView;
    /**
     * Set only through setListener, which rejects null. Every load, failure and click callback
     * calls it without a check.
     */
    private com.dalrodex.ads.BannerAdListener mBannerListener;
    
    /**
     * True after a load and false after a failure; backs both isReady and hasCachedBanner.
     */
    private boolean mReady;
    private String mLastBannerPlacement;
    /**
     * Stored and returned only; this class never changes it itself.
     */
    private int mFailCount = 0;
    
    /**
     * MoPubView that ignores window visibility changes.
     */
    private final static class MyMoPubView  extends MoPubView
    {

        public MyMoPubView(Context context){
            super(context);
        }
        
        /**
         * Empty body with no super call, so the base MoPubView never sees window visibility
         * changes. In this class, autorefresh is switched only by the load callback and by
         * sendAdRequest.
         */
        @Override
        protected void onWindowVisibilityChanged(int visibility) {
        }        
    }
    
    public MoPubBannerAdapter(Activity activity, ViewGroup viewContainer, String adUnitId)
    {
        super(activity, viewContainer, "MoPub");
        this.mAdUnitId = adUnitId;
        this.density = activity.getResources().getDisplayMetrics().density;
        
        this.mMoPubView = new MyMoPubView(activity);
        // Hidden until the base class shows it; getAdView already returns the new view at this
        // point.
        getAdView().setVisibility(View.GONE);
        this.mMoPubView.setAdUnitId(adUnitId);
        // The first load starts before the listener below is attached.
        this.mMoPubView.loadAd();
        
        // Zero margins and padding keep the banner flush in the container until the first load
        // resizes it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        mMoPubView.setLayoutParams(layoutParams);
        mMoPubView.setPadding(0, 0, 0, 0);
        ViewGroup container = viewContainerRef.get();
        // The container reference can come back null, in which case the view is built but never
        // attached.
        if (container != null) {
            container.addView(mMoPubView);
        }
        setMoPubListener();
    }
   
    private void setMoPubListener() {
        mMoPubView.setBannerAdListener(new  MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView banner) {
                if (L.isEnabled()) {
                    L.d("%s - MoPub ad received: %dx%d MoPub ad real received dimensions:: %dx%d",
                            "Ads_Management", 
                            (mMoPubView.getAdWidth() == 0 ? AD_WIDTH : mMoPubView.getAdWidth()),
                            (mMoPubView.getAdHeight() == 0 ? AD_HEIGHT : mMoPubView.getAdHeight()),
                            mMoPubView.getAdWidth(), mMoPubView.getAdHeight());
                }  
                
                // Set before the listeners are called, so anything they trigger sees
                // hasCachedBanner as true.
                mReady  = true;
                inMainLooper(new Runnable()
                {

                    @Override
                    public void run()
                    {
                         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                 (int) (AD_WIDTH * density), 
                                 (int) (AD_HEIGHT * density));
                         mMoPubView.setLayoutParams(layoutParams);
                         // A banner that loads while not visible stops refreshing; sendAdRequest
                         // turns autorefresh back on.
                         if(mMoPubView.getVisibility() != View.VISIBLE){
                             mMoPubView.setAutorefreshEnabled(false);
                         }
                         
                    }
                    
                });
                BannersProvider.Listener listener = getListener();
                if (listener != null)
                {
                    // The base-class listener is optional, while mBannerListener is always
                    // notified afterwards.
                    listener.onAdReceived(MoPubBannerAdapter.this, BannersProvider.AdType.Unknown);
                }
                mBannerListener.onBannerAdCachingComplete(MoPubBannerAdapter.this);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if (L.isEnabled()) {
                    L.e("%s - MoPub failed to load banner - Reason: %s",
                            "Ads_Management",
                            errorCode);
                }
                
                mReady = false;
                BannersProvider.Listener listener = getListener();
                if (listener != null)
                {
                    listener.onAdReceiveFailed(MoPubBannerAdapter.this);                    
                }
                // For example, NO_FILL arrives at the listener as NO_INVENTORY.
                mBannerListener.onBannerAdCachingFailed(MoPubBannerAdapter.this, MoPubErrorTranslator.translateErrorCode(errorCode));
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                //Ignored
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                //Ignored
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                if (L.isEnabled()) {
                    L.d("%s - MoPub ad clicked", "Ads_Management");
                }
                
                BannersProvider.Listener listener = getListener();
                if (listener != null)
                    listener.onAdClicked(MoPubBannerAdapter.this);
                // Reports the placement from the most recent showBanner, or null if none has been
                // shown yet.
                mBannerListener.onBannerAdClicked(MoPubBannerAdapter.this, mLastBannerPlacement);
            }
            
        });
        
    }

    @Override
    protected void destroyAdView(MoPubView adView)
    {
        adView.destroy();
    }

    @Override
    protected MoPubView getAdView()
    {
        return mMoPubView;
    }

    @Override
    protected boolean isReady()
    {
        return mReady;
    }

    @Override
    protected void sendAdRequest()
    {
        inMainLooper(new Runnable() {
            @Override
            public void run() {
                // No new loadAd is issued here; re-enabling autorefresh lets the view resume its
                // own requests. Results come back through the load or failure callback.
                if (!mMoPubView.getAutorefreshEnabled()) {
                    mMoPubView.setAutorefreshEnabled(true);
                }
            }
        });
        
    }

    @Override
    protected void abortAdRequest()
    {
        // Noop
        
    }

    @Override
    protected String getUnitId()
    {
        return mAdUnitId;
    }

    @Override
    public void showBanner(String placement)
    {
        if (L.isEnabled()) {
            L.d("%s - Showing banner", "Ads_Management");
        }
        mLastBannerPlacement = placement;
        // The placement is stored first, so a click on this showing reports it; show and hide come
        // from the base class.
        show();
    }

    @Override
    public void hideBanner()
    {
        hide();
    }

    @Override
    public void cacheBanner()
    {
        // Caching shares the autorefresh path, so calling it while autorefresh is already on
        // changes nothing.
        sendAdRequest();
    }

    @Override
    public boolean hasCachedBanner()
    {
        return isReady();
    }

    @Override
    public void setListener(com.dalrodex.ads.BannerAdListener listener)
    {
        if (listener == null) 
        {
            throw new IllegalArgumentException("listener cannot be null!");
        }
        
        this.mBannerListener = listener;
        
    }

    @Override
    public String getId()
    {
        return "MoPub";
    }

    @Override
    public int getBannerCacheFailCount()
    {
        return this.mFailCount;
    }

    @Override
    public void setBannerCacheFailCount(int count)
    {
        this.mFailCount = count;
    }

    @Override
    public String getLastBannerPlacement()
    {
        return mLastBannerPlacement;
    }

}
