/*
 * Lazily builds one LocationServices and one StorageServices, caches them in the single shared
 * instance, and builds both from the context AppContextHolder holds at first use. The location
 * services get the same StorageServices instance that the storage getter returns.
 */
package com.dalrodex.services;

import com.dalrodex.services.location.LocationServices;
import com.dalrodex.services.storage.StorageServices;
import com.dalrodex.utils.AppContextHolder;

/**
 * The app's services, each made once, on first use, with AppContextHolder's context.
 */
public class ServicesProvider {

	public static final ServicesProvider instance = new ServicesProvider();

	private LocationServices mLocationServices;
	private StorageServices mStorageServices;

	private ServicesProvider() {
	}

	public synchronized LocationServices getLocationServices() {
		if (mLocationServices == null) {
			// AppContextHolder's context must be set before this first call, because the
			// constructor uses it. The nested getStorageServices call re-enters the same lock.
			mLocationServices = new LocationServices(AppContextHolder.getApplicationContext(), getStorageServices());
		}
		return mLocationServices;
	}

	public synchronized StorageServices getStorageServices() {
		if (mStorageServices == null) {
			mStorageServices = new StorageServices(AppContextHolder.getApplicationContext());
		}
		return mStorageServices;
	}
}
