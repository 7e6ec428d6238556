package com.dalrodex.services.location;

/**
 * Told when the location service connects, disconnects or cannot connect.
 */
public interface LocationServicesListener {

	void onLocationConnected();

	void onLocationDisconnected();

	void onLocationConnectionFailed();
}
