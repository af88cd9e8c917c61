package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.quest.Quest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the games service's records (the service is not rebuilt): what the game is set up
 * with there (achievements, leaderboards, quests: tests or a launcher define them here), and what
 * each player (account name) has sent: achievement steps, best scores, quests, event counts.
 */
public final class GamesData {
    public static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    public static final Map<String, Leaderboard> leaderboards = new LinkedHashMap<>();
    public static final Map<String, Quest> quests = new LinkedHashMap<>();
    private static final Map<String, Player> players = new HashMap<>();

    /** What one player has sent. A quest is open until accepted. */
    public static final class Player {
        public final Map<String, Integer> achievementSteps = new HashMap<>();
        public final Map<String, Long> scores = new HashMap<>();
        public final Map<String, Quest> quests = new LinkedHashMap<>();
        public final Map<String, Integer> events = new LinkedHashMap<>();
    }

    private GamesData() {
    }

    /** totalSteps 0 makes a standard (locked/unlocked) achievement, more an incremental one. */
    public static void defineAchievement(String id, String name, String description, int totalSteps, Uri unlockedImage) {
        achievements.put(id, new Achievement(id, name, description, totalSteps, unlockedImage, 0));
    }

    public static void defineLeaderboard(String id, String name, Uri icon) {
        leaderboards.put(id, new Leaderboard(id, name, icon));
    }

    /** The quest completes once its event has counted target steps after it was accepted. */
    public static void defineQuest(String id, String eventId, int target) {
        quests.put(id, new Quest(id, eventId, target));
    }

    public static synchronized Player player(String accountName) {
        Player player = players.computeIfAbsent(accountName, name -> new Player());
        for (Quest quest : quests.values()) {
            player.quests.putIfAbsent(quest.getQuestId(), new Quest(quest.getQuestId(), quest.eventId, quest.target));
        }
        return player;
    }

    public static Player player(GoogleApiClient client) {
        return player(client.getAccountName());
    }

    public static synchronized void reset() {
        achievements.clear();
        leaderboards.clear();
        quests.clear();
        players.clear();
    }
}
