// Stand-in for the AdColony SDK's plain video ad for one zone.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

    public AdColonyVideoAd(String zoneId) {
        super(zoneId);
    }

    public boolean isReady() {
        return ready();
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        setListener(listener);
        return this;
    }

    public void show() {
        play();
    }
}
