package com.dalrodex.ads.logic;

import com.dalrodex.ads.IncentivisedVideoAdProvider;

import mominis.common.utils.CollectionUtils;

/**
 * Default incentivised video ad filter that accepts all incentivised video ads.
 * You should extend this class if you want to filter out certain incentivised video ads based on special criteria
 *
 */
public class IncentivisedVideoAdsFilter implements CollectionUtils.Predicate<IncentivisedVideoAdProvider> {
    @Override
    public boolean accept(IncentivisedVideoAdProvider videoProvider) {
        // Always true, so no incentivised video provider is excluded until a subclass overrides
        // accept.
        return true;
    }
}
