package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

/** Stand-in for Google Play games' loaded leaderboards. */
public class LeaderboardBuffer extends DataBuffer<Leaderboard> {
    public LeaderboardBuffer(List<Leaderboard> leaderboards) {
        super(leaderboards);
    }
}
