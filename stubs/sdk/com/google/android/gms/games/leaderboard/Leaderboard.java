package com.google.android.gms.games.leaderboard;

import android.net.Uri;

/** Stand-in for Google Play games' leaderboard: its id, name and icon. */
public class Leaderboard {
    private final String id;
    private final String name;
    private final Uri icon;

    public Leaderboard(String id, String name, Uri icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getLeaderboardId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getIconImageUri() {
        return icon;
    }
}
