/*
 * Lookup key of location code, OS and media type, used to find an ordered provider-ID list in the
 * configuration map; it has no setters, so a key keeps the values it was built with.
 */
package com.dalrodex.ads;

class AdConfigurationParameters {

    private String mOperatingSystem;
    private String mMediaType;
    private String mLocationCode;

    public AdConfigurationParameters(String locationCode, String os, String mediaType) {
        mLocationCode = locationCode;
        mOperatingSystem = os;
        mMediaType = mediaType;
    }

    public String getOperatingSystem() {
        return mOperatingSystem;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getLocationCode() {
        return mLocationCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (!(o instanceof AdConfigurationParameters)) {
            return false;
        } else {
            AdConfigurationParameters p = (AdConfigurationParameters) o;
            return mLocationCode.equals(p.mLocationCode)
                    && mMediaType.equals(p.mMediaType)
                    && mOperatingSystem.equals(p.mOperatingSystem);
        }
    }

    /**
     * Combines the field hashes with XOR, so field order does not matter: keys holding the same
     * three strings in different fields share a hash, and equals still tells them apart. A null
     * field adds nothing to the result.
     */
    @Override
    public int hashCode() {
        int result = 0;
        if (mOperatingSystem != null) {
            result ^= mOperatingSystem.hashCode();
        }
        if (mMediaType != null) {
            result ^= mMediaType.hashCode();
        }
        if (mLocationCode != null) {
            result ^= mLocationCode.hashCode();
        }
        return result;
    }
}
