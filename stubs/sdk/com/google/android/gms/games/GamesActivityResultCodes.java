package com.google.android.gms.games;

/** Stand-in for Google Play games' result code: the player signed out inside a games screen. */
public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
