package com.google.android.gms.games.leaderboard;

/** Stand-in for Google Play games' score of a player on a leaderboard. */
public class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
