package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play games' leaderboard variants (the stand-in keeps one: all-time best). */
public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_SOCIAL = 1;

    private LeaderboardVariant() {
    }
}
