/*
 * Wraps the platform location stack for the ads code. onStart and onStop report the connection
 * state to one settable listener. retrieveLocation takes the newest last-known fix among the
 * enabled providers, reverse-geocodes it to a country code and looks up the continent in a bundled
 * table. The save and load methods round-trip a Location through StorageServices as one
 * comma-joined UTF-8 string. No location updates are requested; only cached fixes are read.
 */
package com.dalrodex.services.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.dalrodex.services.storage.StorageServices;
import com.dalrodex.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The device's location from Android's LocationManager and Geocoder, with the continent taken from
 * a country-to-continent table. The last location is kept in StorageServices.
 */
public class LocationServices {

	private static final String LOCATION_STORAGE_KEY = "Location";
	private static final String CONTINENTS_FILE = "continents.properties";
	private static final String FIELD_SEPARATOR = ",";

	private final LocationManager mLocationManager;
	private final Geocoder mGeocoder;
	private final StorageServices mStorage;
	private final Properties mContinents = new Properties();
	private LocationServicesListener mListener;

	public LocationServices(Context context, StorageServices storage) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Locale.US fixes the language of the geocoded address text, whatever the device language
		// is.
		mGeocoder = new Geocoder(context, Locale.US);
		mStorage = storage;
		try {
			// The lookup is relative to the class, so the file is read from this class's package
			// directory, not from the class-path root.
			InputStream in = LocationServices.class.getResourceAsStream(CONTINENTS_FILE);
			try {
				mContinents.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read error makes construction fail unchecked, and ServicesProvider's getter
			// propagates the failure.
			throw new RuntimeException("Unable to read " + CONTINENTS_FILE, e);
		}
	}

	public void setListener(LocationServicesListener listener) {
		mListener = listener;
	}

	/**
	 * Connects: the listener is told connected when the device has an enabled location provider,
	 * else that the connection failed.
	 */
	public void onStart() {
		if (mListener == null) {
			return;
		}
		// getProviders(true) lists only enabled providers, so a device with location switched off
		// reports a failed connection.
		if (mLocationManager != null && !mLocationManager.getProviders(true).isEmpty()) {
			mListener.onLocationConnected();
		} else {
			mListener.onLocationConnectionFailed();
		}
	}

	public void onStop() {
		if (mListener != null) {
			mListener.onLocationDisconnected();
		}
	}

	/**
	 * Hands the listener the device's last known location, or null when there is no position or
	 * no country for it.
	 */
	@SuppressWarnings("deprecation")
	public void retrieveLocation(LocationListener listener) {
		android.location.Location best = null;
		// Every enabled provider's cached fix is compared, and the latest getTime wins; for
		// example, fix times 1000 and 5000 pick the 5000 fix.
		for (String provider : mLocationManager.getProviders(true)) {
			android.location.Location fix = mLocationManager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}

		Location location = null;
		if (best != null) {
			String countryCode = null;
			try {
				// Only one address is requested, and only its country code is used.
				List<Address> addresses = mGeocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					countryCode = addresses.get(0).getCountryCode();
				}
			} catch (IOException e) {
				// A geocoder failure is logged and treated as no country, so the listener is still
				// called, with null.
				if (L.isEnabled())
					L.e(e, "Geocoder failed");
			}
			if (countryCode != null) {
				// The code is upper-cased before the table lookup, so "fr" becomes "FR". A country
				// the table lacks leaves the continent null.
				countryCode = countryCode.toUpperCase(Locale.US);
				location = new Location(countryCode, mContinents.getProperty(countryCode), best.getLatitude(),
						best.getLongitude());
			}
		}
		// The listener is called once, synchronously on the caller's thread, whether or not a
		// location was found.
		listener.onLocationAvailable(location);
	}

	public void saveLocationToPersistentStorage(Location location) {
		// Fields are joined in the order country, continent, latitude, longitude. A null continent
		// is written as the text "null", as in "US,null,1.5,2.5".
		String data = location.getmCountryCode() + FIELD_SEPARATOR + location.getmContinentCode() + FIELD_SEPARATOR
				+ location.getmLatitude() + FIELD_SEPARATOR + location.getmLongitude();
		try {
			mStorage.setProperty(LOCATION_STORAGE_KEY, data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A write failure is only logged, and the caller gets no signal that nothing was
			// saved.
			if (L.isEnabled())
				L.e(e, "Unable to store the location");
		}
	}

	/**
	 * @return the stored location, or null when none is stored.
	 */
	public Location loadLocationFromPersistentStorage() {
		byte[] data = mStorage.getProperty(LOCATION_STORAGE_KEY);
		if (data == null) {
			return null;
		}
		// Splitting on commas must give at least four fields in the saved order. The text "null"
		// in the continent slot turns back into null, which undoes how a missing continent is
		// saved.
		String[] fields = new String(data, StandardCharsets.UTF_8).split(FIELD_SEPARATOR);
		return new Location(fields[0], "null".equals(fields[1]) ? null : fields[1], Double.parseDouble(fields[2]),
				Double.parseDouble(fields[3]));
	}
}
