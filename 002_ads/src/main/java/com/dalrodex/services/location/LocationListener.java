package com.dalrodex.services.location;

/**
 * Receives the result of LocationServices.retrieveLocation.
 */
public interface LocationListener {

	/**
	 * @param location the device's location, or null when there is no position or no country.
	 */
	void onLocationAvailable(Location location);
}
