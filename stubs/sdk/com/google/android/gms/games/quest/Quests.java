package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.DataResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play games' quests service: accept and claim change the signed-in player's
 * quests in GamesData; load answers those whose state is one of the selectors. A client's
 * registered listener hears each quest that its event increments complete.
 */
public class Quests {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_QUESTS";
    private final Map<GoogleApiClient, QuestUpdateListener> listeners = new HashMap<>();

    public static class LoadQuestsResult extends DataResult<QuestBuffer> {
        LoadQuestsResult(Status status, QuestBuffer quests) {
            super(status, quests);
        }

        public QuestBuffer getQuests() {
            return data;
        }
    }

    public void accept(GoogleApiClient client, String questId) {
        GamesData.player(client).quests.get(questId).accept();
    }

    public void claim(GoogleApiClient client, String questId, String milestoneId) {
        GamesData.player(client).quests.get(questId).claim(milestoneId);
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        listeners.put(client, listener);
    }

    /** Called by the events stand-in when an increment of the client's completes the quest. */
    public void completed(GoogleApiClient client, Quest quest) {
        QuestUpdateListener listener = listeners.get(client);
        if (listener != null) {
            listener.onQuestCompleted(quest);
        }
    }

    /**
     * sortOrder and forceReload are ignored.
     */
    public PendingResult<LoadQuestsResult> load(final GoogleApiClient client, final int[] selectors, int sortOrder, boolean forceReload) {
        return new PendingResult<>(client, status -> {
            if (!status.isSuccess()) {
                return new LoadQuestsResult(status, null);
            }
            List<Quest> list = new ArrayList<>();
            for (Quest quest : GamesData.player(client).quests.values()) {
                for (int selector : selectors) {
                    if (quest.getState() == selector) {
                        list.add(quest);
                    }
                }
            }
            return new LoadQuestsResult(status, new QuestBuffer(list));
        });
    }

    public Intent getQuestsIntent(GoogleApiClient client, int[] selectors) {
        return new Intent(ACTION_SHOW).putExtra("accountName", client.getAccountName()).putExtra("selectors", selectors);
    }
}
