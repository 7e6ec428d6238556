/*
 * Turns banner events from any provider into remote log lines. Every receive, whether it succeeds
 * or fails, logs a Request. A success also logs an Impression with the ad type, and a click logs a
 * Click, while onAdShown logs nothing. sendAnalytics builds each line as slash-separated key:value
 * pairs, naming the provider, its unit id, the current connection type and a fixed room of -1.
 */
package com.dalrodex.ads.adapters.base;

import android.content.Context;

import com.mominis.logger.RemoteLogger;
import com.dalrodex.utils.AndroidUtils;

/**
 * This class defines a listener to banner events from all providers.
 */
public class AdsReporter implements BannersProvider.Listener
{
    private Context mContext;

    public AdsReporter(Context context)
    {
        mContext = context;
    }

    @Override
    public void onAdReceived(BannersProvider source, BannersProvider.AdType type)
    {
        // A successful receive sends two lines, so Request counts include both failures and
        // successes.
        sendAnalytics(source, "Request");
        sendAnalytics(source, "Impression", type.toString());
    }

    @Override
    public void onAdReceiveFailed(BannersProvider source)
    {
        sendAnalytics(source, "Request");
    }

    @Override
    public void onAdShown(BannersProvider source)
    {
    }

    @Override
    public void onAdClicked(BannersProvider source)
    {
        sendAnalytics(source, "Click");
    }

    private void sendAnalytics(BannersProvider source, String eventName)
    {
        sendAnalytics(source, eventName, null);
    }

    /**
     * Example line:
     * ad:Banner/event:Impression/impression_type:Paid/sdk:<provider>/unitid:<unit>/conn:<type>/room:-1;
     * when eventData is null, the impression_type pair is left out.
     */
    private void sendAnalytics(BannersProvider source, String eventName, String eventData)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("ad:" + "Banner");
        sb.append("/event:" + eventName);
        if (eventData != null)
        {
            sb.append("/impression_type:" + eventData);
        }

        sb.append("/sdk:").append(source.getProviderName());
        sb.append("/unitid:").append(source.getUnitId());
        sb.append("/conn:").append(AndroidUtils.getConnectionType(mContext).toString());
        sb.append("/room:").append(-1);

        RemoteLogger.getFactory().getRemoteLogger().log(2, "Ads_Management", sb.toString(), true);
    }

}
