package com.appoxee;

/**
 * Stand-in for the Appoxee push SDK's manager: keeps the debug switch.
 */
public class AppoxeeManager {
    public static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
