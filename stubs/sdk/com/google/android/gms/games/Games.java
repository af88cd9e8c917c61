package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;

/** Stand-in for Google Play games' entry point: its API name, scope and the four services. */
public final class Games {
    /**
     * Plain strings here, whereas the real API is an Api object and SCOPE_GAMES a Scope.
     */
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Quests Quests = new Quests();
    public static final Events Events = new Events();

    private Games() {
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }
}
