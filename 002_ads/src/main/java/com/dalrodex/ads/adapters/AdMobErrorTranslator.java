package com.dalrodex.ads.adapters;

import com.google.android.gms.ads.AdRequest;
import com.dalrodex.ads.CacheFailureReason;

/**
 * NO_FILL gives 1; a network error gives 4; every other code gives 0.
 */
public class AdMobErrorTranslator {

    public static CacheFailureReason translateErrorCode(int errorCode)
    {
        int reason = 0;

        switch (errorCode)
        {
            case AdRequest.ERROR_CODE_NO_FILL:
                reason = 1;
                break;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                reason = 4;
                break;

            default:
                break;
        }

        return new CacheFailureReason(reason);
    }

}
