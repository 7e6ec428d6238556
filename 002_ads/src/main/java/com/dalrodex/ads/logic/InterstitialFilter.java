package com.dalrodex.ads.logic;

import com.dalrodex.ads.InterstitialProvider;

import mominis.common.utils.CollectionUtils;

/**
 * Interstitial filter that accepts providers supporting at least one of the enabled
 * display modes (overlay and/or non-overlay).
 *
 */
public class InterstitialFilter implements CollectionUtils.Predicate<InterstitialProvider> {
    private boolean supportOverlay;
    private boolean supportNonOverlay;
    /**
     * Takes the non-overlay flag first, the reverse of field order; swapped arguments silently
     * flip which mode is enabled.
     */
    public InterstitialFilter(boolean supportNonOverlay, boolean supportOverlay) {
        this.supportOverlay = supportOverlay;
        this.supportNonOverlay = supportNonOverlay;
    }

    @Override
    public boolean accept(InterstitialProvider interstitialProvider) {
        // With both flags false, every provider is rejected.
        return supportOverlay && interstitialProvider.supportsOverlay() ||
                supportNonOverlay && interstitialProvider.supportsNonOverlay();
    }
}
