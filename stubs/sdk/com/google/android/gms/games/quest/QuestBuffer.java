package com.google.android.gms.games.quest;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Stand-in for Google Play games' loaded quests. */
public class QuestBuffer extends DataBuffer<Quest> {
    public QuestBuffer(List<Quest> quests) {
        super(quests);
    }
}
