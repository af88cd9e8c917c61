package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MobileAppTracker SDK (ad measurement service, not rebuilt): keeps the
 * identifiers it is given and every session and action it is asked to measure, sending nothing.
 */
public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    public final String advertiserId;
    public final String conversionKey;
    public String googleAdvertisingId;
    public boolean limitAdTracking;
    public String androidId;
    public String deviceId;
    public String macAddress;
    public String userId;
    public String referralSource;
    /** One entry a measured session ("session") or action, with its revenue and currency. */
    public final List<String> measured = new ArrayList<String>();

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker(advertiserId, conversionKey);
    }

    public static MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean isLATEnabled) {
        googleAdvertisingId = advertisingId;
        limitAdTracking = isLATEnabled;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void measureSession() {
        measured.add("session");
    }

    public void measureAction(String eventName) {
        measured.add(eventName);
    }

    /**
     * refId and the item's unit price and revenue are left out of the recorded entry; for example,
     * 2 of "gem" at 1.99 USD records "purchase gemx2 1.99 USD".
     */
    public void measureAction(String eventName, MATEventItem item, double revenue, String currency, String refId) {
        measured.add(eventName + " " + item.item + "x" + item.quantity + " " + revenue + " " + currency);
    }
}
