package com.jirbo.adcolony;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK's setup (the ad service is not rebuilt): it keeps the zones it was
 * configured with, and whether the service has videos to give, as a test's or run's call to
 * setAdsAvailable says (none until then).
 */
public class AdColony {
    static final Set<String> zones = new HashSet<String>();
    static boolean adsAvailable;

    public static void setAdsAvailable(boolean available) {
        adsAvailable = available;
    }

    /**
     * Only the zone is kept; activity, options and app id go unused.
     */
    public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
        zones.add(zoneId);
    }

    /** Videos play in the caller's activity here, so there is nothing to pause or resume. */
    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
