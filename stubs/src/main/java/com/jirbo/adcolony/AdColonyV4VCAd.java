// Stand-in for the AdColony SDK's rewarded (V4VC) video ad for one zone.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public boolean isReady() {
        return ready();
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        setListener(listener);
        return this;
    }

    public void show() {
        play();
    }
}
