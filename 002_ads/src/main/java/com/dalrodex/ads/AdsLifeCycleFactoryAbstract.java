/*
 * Builds, through reflection, the one AdsLifeCycle kept for the process: it loads a factory class
 * by fixed name, creates it with its no-argument constructor and calls its
 * createLifeCycle(Activity). A failure at lookup, construction or invocation is logged, and the
 * result then falls back to a DoNothingAdsLifeCycle. The result is cached in a static field, so
 * later calls return it even for a different Activity.
 */
package com.dalrodex.ads;

import android.app.Activity;

import com.dalrodex.utils.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AdsLifeCycleFactoryAbstract {
	/**
	 * The named class needs a public no-argument constructor and a public
	 * createLifeCycle(Activity) returning an AdsLifeCycle.
	 */
	private static final String LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME = "com.dalrodex.ads.AdsLifeCycleFactoryImpl";
	private static final String CREATE_LIFE_CYCLE_METHOD_NAME = "createLifeCycle";
	
	private static AdsLifeCycle sLifeCycle;

	public abstract AdsLifeCycle createLifeCycle(final Activity activity); 
	
	public static AdsLifeCycle getLifeCycle(final Activity activity) {
		if (sLifeCycle == null) {
			try {
				Class<?> clazz = Class.forName(LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
				try {
					Object inst = clazz.newInstance();
					try {
						Method method = clazz.getMethod(CREATE_LIFE_CYCLE_METHOD_NAME, Activity.class);
						try {
							sLifeCycle = (AdsLifeCycle) method.invoke(inst, activity);
						} catch (IllegalArgumentException e) {
							if (L.isEnabled()) {
								L.d("%s Unable to instansiate %s, using default implementation.", e.getClass().getSimpleName(), LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
							}
						} catch (InvocationTargetException e) {
							if (L.isEnabled()) {
								L.d("%s Unable to instansiate %s, using default implementation.", e.getClass().getSimpleName(), LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
							}
						}
					} catch (NoSuchMethodException e) {
						if (L.isEnabled()) {
							L.d("%s Unable to instansiate %s, using default implementation.", e.getClass().getSimpleName(), LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
						}
					}
				} catch (InstantiationException e) {
					if (L.isEnabled()) {
						L.d("%s Unable to instansiate %s, using default implementation.", e.getClass().getSimpleName(), LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
					}
				} catch (IllegalAccessException e) {
					if (L.isEnabled()) {
						L.d("%s Unable to instansiate %s, using default implementation.", e.getClass().getSimpleName(), LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
					}
				}
			} catch (ClassNotFoundException e) {
				if (L.isEnabled()) {
					L.d("%s Unable to instansiate %s, using default implementation.", e.getClass().getSimpleName(), LIFE_CYCLE_FACTORY_IMPL_CLASS_NAME);
				}
			}
				
			// Reached both after a caught exception and when the factory returned null.
			if (sLifeCycle == null) {
				sLifeCycle = new DoNothingAdsLifeCycle(activity);
			}
		}
		
		return sLifeCycle;
	}

}
