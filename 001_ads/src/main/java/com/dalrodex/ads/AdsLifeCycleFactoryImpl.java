/*
 * Builds a UnityAdsLifeCycle for each given activity, logging the creation first when logging is
 * enabled.
 */
package com.dalrodex.ads;

import android.app.Activity;

import com.dalrodex.utils.L;

public class AdsLifeCycleFactoryImpl extends AdsLifeCycleFactoryAbstract {
    @Override
    public AdsLifeCycle createLifeCycle(Activity activity) {
        if (L.isEnabled())
            L.d("Creating UnityAdsLifeCycle");
        return new UnityAdsLifeCycle(activity);
    }
}
