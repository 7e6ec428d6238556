/*
 * Maps MoPub error codes to CacheFailureReason values for the MoPub banner and interstitial
 * adapters.
 */
package com.dalrodex.ads.adapters;

import com.mopub.mobileads.MoPubErrorCode;
import com.dalrodex.ads.CacheFailureReason;

/**
 * NO_FILL gives NO_INVENTORY; server, timeout and invalid-state errors give NO_CONNECTION; every
 * other code gives UNKNOWN.
 */
public class MoPubErrorTranslator {

    /**
     * Builds a new CacheFailureReason on each call. A null code makes the enum switch throw
     * NullPointerException.
     */
    public static CacheFailureReason translateErrorCode(MoPubErrorCode errorCode)
    {
        int reason = CacheFailureReason.UNKNOWN;
        
        switch (errorCode)
        {
            case NO_FILL:
                reason = CacheFailureReason.NO_INVENTORY;
                break;
                
            case SERVER_ERROR:
            case NETWORK_TIMEOUT:
            case NETWORK_INVALID_STATE:
                reason = CacheFailureReason.NO_CONNECTION;
                break;
                
            default:
                break;
        }
        
        return new CacheFailureReason(reason);
    }

}
