package com.dalrodex.ads.logic;

import com.dalrodex.ads.BannerProvider;

import mominis.common.utils.CollectionUtils;

/**
 * Default banner filter that accepts all banners.
 * You should extend this class if you want to filter out certain banners based on special criteria
 *
 */
public class BannerFilter implements CollectionUtils.Predicate<BannerProvider> {
    @Override
    public boolean accept(BannerProvider bannerProvider) {
        // Returning true keeps every banner provider; subclasses override accept to drop some.
        return true;
    }
}
