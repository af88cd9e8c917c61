package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's ad: whether it was shown.
 */
public abstract class AdColonyAd {
    boolean shown;

    public boolean shown() {
        return shown;
    }
}
