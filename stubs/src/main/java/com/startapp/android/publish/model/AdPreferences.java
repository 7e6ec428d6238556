// Stand-in for the StartApp SDK's ad preferences: the location sent with a load.
package com.startapp.android.publish.model;

public class AdPreferences {

    private double mLatitude;
    private double mLongitude;

    public AdPreferences setLatitude(double latitude) {
        mLatitude = latitude;
        return this;
    }

    public AdPreferences setLongitude(double longitude) {
        mLongitude = longitude;
        return this;
    }
}
