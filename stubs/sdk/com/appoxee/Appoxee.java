package com.appoxee;

import android.os.Bundle;

/**
 * Stand-in for the Appoxee push SDK (push and inbox service, not rebuilt): keeps the app key and
 * secret it was started with (see asyncs.initAsync), the extras of the push that opened the app,
 * and whether the app is in the foreground, sending nothing.
 */
public class Appoxee {
    public static String appKey;
    public static String appSecret;
    public static Bundle pushExtras;
    public static boolean inForeground;

    public static void parseExtraFields(Bundle extras) {
        pushExtras = extras;
    }

    public static void onStart() {
        inForeground = true;
    }

    public static void onStop() {
        inForeground = false;
    }
}
