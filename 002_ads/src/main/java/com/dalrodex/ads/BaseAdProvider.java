package com.dalrodex.ads;

/**
 * What every ad provider type extends. AdLogic keys the registered providers by getId().
 */
public interface BaseAdProvider {

	/**
	 * The provider's id, as the configuration's "Providers" lists name it (e.g. "MoPub").
	 */
	String getId();
}
