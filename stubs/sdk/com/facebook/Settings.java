package com.facebook;

/** Stand-in for the Facebook SDK 3.x settings: the app id sessions open for. */
public final class Settings {
    private static volatile String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * Package-private here, unlike the SDK's public getter.
     */
    static String getApplicationId() {
        return applicationId;
    }

    public static void setPlatformCompatibilityEnabled(boolean enabled) {
        // The stand-in's dialogs are its own, with no platform variant to choose.
    }
}
