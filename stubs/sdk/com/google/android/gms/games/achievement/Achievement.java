package com.google.android.gms.games.achievement;

import android.net.Uri;

/**
 * Stand-in for Google Play games' achievement: standard when totalSteps is 0 (unlocked at one
 * step), otherwise incremental (unlocked when currentSteps reaches totalSteps).
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    private static final int STATE_REVEALED = 1;

    private final String id;
    private final String name;
    private final String description;
    private final int totalSteps;
    private final Uri unlockedImage;
    private final int currentSteps;

    public Achievement(String id, String name, String description, int totalSteps, Uri unlockedImage, int currentSteps) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.totalSteps = totalSteps;
        this.unlockedImage = unlockedImage;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Uri getUnlockedImageUri() {
        return unlockedImage;
    }

    /**
     * Type follows from totalSteps alone in this stub; Play Games sets it per achievement.
     */
    public int getType() {
        return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    /**
     * This stub never gives the hidden state that Play Games also has.
     */
    public int getState() {
        return currentSteps >= Math.max(1, totalSteps) ? STATE_UNLOCKED : STATE_REVEALED;
    }
}
