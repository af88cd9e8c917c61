package com.google.android.gms.games.event;

import com.google.android.gms.common.api.DataResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesData;
import com.google.android.gms.games.quest.Quest;

import java.util.ArrayList;

/**
 * Stand-in for Google Play games' events service: increment adds to the signed-in player's event
 * count in GamesData and to the accepted quests that count that event, and tells the quests
 * service of each quest it completes; load answers the counts.
 */
public class Events {
    public static class LoadEventsResult extends DataResult<EventBuffer> {
        LoadEventsResult(Status status, EventBuffer events) {
            super(status, events);
        }

        public EventBuffer getEvents() {
            return data;
        }
    }

    public void increment(GoogleApiClient client, String eventId, int steps) {
        GamesData.Player player = GamesData.player(client);
        player.events.merge(eventId, steps, Integer::sum);
        for (Quest quest : player.quests.values()) {
            if (quest.count(eventId, steps)) {
                Games.Quests.completed(client, quest);
            }
        }
    }

    /**
     * forceReload is ignored; Play Games uses it to bypass its cached data.
     */
    public PendingResult<LoadEventsResult> load(final GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(client, status -> new LoadEventsResult(status,
                status.isSuccess() ? new EventBuffer(new ArrayList<>(GamesData.player(client).events.entrySet())) : null));
    }
}
