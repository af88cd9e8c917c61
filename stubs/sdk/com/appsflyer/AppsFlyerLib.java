package com.appsflyer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (ad attribution service, not rebuilt): keeps the key, the user id,
 * the events and the broadcasts it is sent, sending nothing. The install's conversion data (what the
 * service would attribute it to) is set by a test's or run's call to setConversionData, and is
 * reported to the registered listener once the install tracking has been sent.
 */
public class AppsFlyerLib {
    public static String appsFlyerKey;
    public static String customerUserId;
    /** One entry an event sent: "name value", the launch tracking as "launch". */
    public static final List<String> events = new ArrayList<String>();
    public static final List<Intent> received = new ArrayList<Intent>();
    private static AppsFlyerConversionListener listener;
    private static Map<String, String> conversionData;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {
        listener = conversionListener;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public static void sendTracking(Context context) {
        events.add("launch");
        reportConversion();
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + " " + eventValues);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        events.add(eventName + " " + eventValue);
    }

    /** What the service attributes the install to; null (the default) when it has not answered. */
    public static void setConversionData(Map<String, String> data) {
        conversionData = data;
        reportConversion();
    }

    private static void reportConversion() {
        if (listener != null && conversionData != null && events.contains("launch")) {
            listener.onInstallConversionDataLoaded(conversionData);
        }
    }

    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
