package com.google.android.gms.games.quest;

/** Stand-in for Google Play games' listener told when a quest completes. */
public interface QuestUpdateListener {
    void onQuestCompleted(Quest quest);
}
