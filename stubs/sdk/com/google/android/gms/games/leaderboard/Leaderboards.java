package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.DataResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesData;

import java.util.ArrayList;

/**
 * Stand-in for Google Play games' leaderboards service: submitScore keeps the signed-in player's
 * best score per leaderboard in GamesData; loads answer the defined leaderboards and that score.
 */
public class Leaderboards {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";

    public static class LeaderboardMetadataResult extends DataResult<LeaderboardBuffer> {
        LeaderboardMetadataResult(Status status, LeaderboardBuffer leaderboards) {
            super(status, leaderboards);
        }

        public LeaderboardBuffer getLeaderboards() {
            return data;
        }
    }

    public static class LoadPlayerScoreResult extends DataResult<LeaderboardScore> {
        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            super(status, score);
        }

        public LeaderboardScore getScore() {
            return data;
        }
    }

    /**
     * The larger score always wins here, even for leaderboards that Play Games ranks
     * smaller-is-better.
     */
    public void submitScore(GoogleApiClient client, String id, long score) {
        GamesData.player(client).scores.merge(id, score, Math::max);
    }

    /**
     * forceReload is ignored.
     */
    public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(client, status -> new LeaderboardMetadataResult(status,
                status.isSuccess() ? new LeaderboardBuffer(new ArrayList<>(GamesData.leaderboards.values())) : null));
    }

    /**
     * timeSpan and collection are ignored, so every call gives the one all-time best.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(final GoogleApiClient client, final String id, int timeSpan, int collection) {
        return new PendingResult<>(client, status -> {
            Long score = status.isSuccess() ? GamesData.player(client).scores.get(id) : null;
            return new LoadPlayerScoreResult(status, score == null ? null : new LeaderboardScore(score));
        });
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
        return new Intent(ACTION_SHOW).putExtra("accountName", client.getAccountName()).putExtra("leaderboardId", id);
    }
}
