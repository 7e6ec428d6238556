/*
 * Turns an AdMob AdRequest error code into the library's CacheFailureReason, so a failure from
 * AdMob is reported in the same terms as other providers' failures.
 */
package com.dalrodex.ads.adapters;

import com.google.android.gms.ads.AdRequest;
import com.dalrodex.ads.CacheFailureReason;

/**
 * NO_FILL gives NO_INVENTORY; a network error gives NO_CONNECTION; every other code gives UNKNOWN.
 */
public class AdMobErrorTranslator {

    public static CacheFailureReason translateErrorCode(int errorCode)
    {
        // Starts as UNKNOWN, so any code without a case below keeps this value.
        int reason = CacheFailureReason.UNKNOWN;

        switch (errorCode)
        {
            case AdRequest.ERROR_CODE_NO_FILL:
                reason = CacheFailureReason.NO_INVENTORY;
                break;

            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                reason = CacheFailureReason.NO_CONNECTION;
                break;

            default:
                break;
        }

        // Each call builds a new CacheFailureReason that wraps the int constant.
        return new CacheFailureReason(reason);
    }

}
