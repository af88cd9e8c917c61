package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's rewarded video: ready when its zone is configured, the service
 * has videos and it was not shown yet; show plays it through to the end, telling its listener.
 */
public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return !shown && AdColony.adsAvailable && AdColony.zones.contains(zoneId);
    }

    /**
     * Both callbacks run at once inside show, and no video plays.
     */
    public void show() {
        if (isReady()) {
            listener.onAdColonyAdStarted(this);
            shown = true;
        }
        listener.onAdColonyAdAttemptFinished(this);
    }
}
