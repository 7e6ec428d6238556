package com.dalrodex.ads.adapters;

import com.mopub.mobileads.MoPubErrorCode;
import com.dalrodex.ads.CacheFailureReason;

/**
 * NO_FILL gives 1; server, timeout and invalid-state errors give 4; every other code gives 0.
 */
public class MoPubErrorTranslator {

    public static CacheFailureReason translateErrorCode(MoPubErrorCode errorCode)
    {
        int reason = 0;
        
        switch (errorCode)
        {
            case NO_FILL:
                reason = 1;
                break;
                
            case SERVER_ERROR:
            case NETWORK_TIMEOUT:
            case NETWORK_INVALID_STATE:
                reason = 4;
                break;
                
            default:
                break;
        }
        
        return new CacheFailureReason(reason);
    }

}
