package com.dalrodex.ads.logic;

import com.dalrodex.ads.VideoAdProvider;

import mominis.common.utils.CollectionUtils;

/**
 * Default video ad filter that accepts all video ads.
 * You should extend this class if you want to filter out certain video ads based on special criteria
 *
 */
public class VideoAdsFilter implements CollectionUtils.Predicate<VideoAdProvider> {
    @Override
    public boolean accept(VideoAdProvider videoProvider) {
        // Always true, so every video provider passes unless a subclass overrides this.
        return true;
    }
}
