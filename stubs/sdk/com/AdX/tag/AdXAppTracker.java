package com.AdX.tag;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the AdX SDK's install-referrer receiver: keeps the last referrer it was handed,
 * sending nothing.
 */
public class AdXAppTracker {
    public static String lastReferrer;

    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
