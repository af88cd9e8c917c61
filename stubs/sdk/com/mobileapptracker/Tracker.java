package com.mobileapptracker;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the MobileAppTracker SDK's install-referrer receiver: keeps the last referrer it
 * was handed, sending nothing.
 */
public class Tracker {
    public static String lastReferrer;

    /**
     * Unlike the SDK's, this is no BroadcastReceiver.
     */
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
