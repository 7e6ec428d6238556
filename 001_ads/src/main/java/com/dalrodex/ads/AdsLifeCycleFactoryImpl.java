package com.dalrodex.ads;

import android.app.Activity;

import com.dalrodex.utils.L;

public class AdsLifeCycleFactoryImpl extends AdsLifeCycleFactoryAbstract {
    @Override
    public AdsLifeCycle createLifeCycle(Activity context) {
        if (L.isEnabled())
            L.d("Creating UnityAdsLifeCycle");
        return new UnityAdsLifeCycle(context);
    }
}
