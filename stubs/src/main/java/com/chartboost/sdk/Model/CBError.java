// Stand-in for the Chartboost SDK's errors: the impression and click error kinds the delegate receives.
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND,
        INTERNET_UNAVAILABLE,
        INTERNAL
    }

    public enum CBClickError {
        URI_INVALID
    }

    private CBError() {
    }
}
