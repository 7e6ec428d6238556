/*
 * Immutable value holding a country code, a continent code and coordinates. The continent may be
 * null when LocationServices finds the country missing from its continent table.
 */
package com.dalrodex.services.location;

/**
 * Where the device is: its country and continent codes and its position.
 */
public class Location {

	private final String mCountryCode;
	private final String mContinentCode;
	private final double mLatitude;
	private final double mLongitude;

	public Location(String countryCode, String continentCode, double latitude, double longitude) {
		mCountryCode = countryCode;
		mContinentCode = continentCode;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public String getmCountryCode() {
		return mCountryCode;
	}

	public String getmContinentCode() {
		return mContinentCode;
	}

	public double getmLatitude() {
		return mLatitude;
	}

	public double getmLongitude() {
		return mLongitude;
	}
}
