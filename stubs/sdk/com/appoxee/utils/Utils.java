package com.appoxee.utils;

import android.util.Log;

/**
 * Stand-in for the Appoxee push SDK's log helpers: write to the Android log under "Appoxee".
 */
public class Utils {
    public static void Error(String message) {
        Log.e("Appoxee", message);
    }

    public static void Debug(String message) {
        Log.d("Appoxee", message);
    }
}
