package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.DataResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play games' achievements service: unlock and increment keep the signed-in
 * player's steps in GamesData; load answers the defined achievements with those steps.
 */
public class Achievements {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static class LoadAchievementsResult extends DataResult<AchievementBuffer> {
        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            super(status, achievements);
        }

        public AchievementBuffer getAchievements() {
            return data;
        }
    }

    /**
     * Writes at once in this stub, while Play Games sends the unlock to its server in the
     * background.
     */
    public void unlock(GoogleApiClient client, String id) {
        Achievement achievement = GamesData.achievements.get(id);
        GamesData.player(client).achievementSteps.put(id, achievement == null ? 1 : Math.max(1, achievement.getTotalSteps()));
    }

    /**
     * A standard achievement is incremented too, and reaches its one step, where Play Games
     * answers STATUS_ACHIEVEMENT_NOT_INCREMENTAL.
     */
    public void increment(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = GamesData.achievements.get(id);
        int steps = GamesData.player(client).achievementSteps.getOrDefault(id, 0) + numSteps;
        GamesData.player(client).achievementSteps.put(id, achievement == null ? steps : Math.min(steps, Math.max(1, achievement.getTotalSteps())));
    }

    /**
     * forceReload is ignored; Play Games uses it to bypass its cached data.
     */
    public PendingResult<LoadAchievementsResult> load(final GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(client, status -> {
            if (!status.isSuccess()) {
                return new LoadAchievementsResult(status, null);
            }
            Map<String, Integer> steps = GamesData.player(client).achievementSteps;
            List<Achievement> list = new ArrayList<>();
            for (Achievement a : GamesData.achievements.values()) {
                list.add(new Achievement(a.getAchievementId(), a.getName(), a.getDescription(), a.getTotalSteps(),
                        a.getUnlockedImageUri(), steps.getOrDefault(a.getAchievementId(), 0)));
            }
            return new LoadAchievementsResult(status, new AchievementBuffer(list));
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW).putExtra("accountName", client.getAccountName());
    }
}
