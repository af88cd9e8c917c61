/*
 * Each games callback is only logged under its name with all its arguments, the parallel arrays
 * included as passed, and no native code runs, so achievements, quests, leaderboards and user data
 * never reach the game here.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of GamesServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.GamesServices.class)
public class ShadowGamesServices {
    @Implementation
    protected static void onLoginFinished(String respCode, long objRef) {
        NativeGame.record("GamesServices.onLoginFinished", respCode, objRef);
    }

    @Implementation
    protected static void onLogoutFinished(String respCode, long objRef) {
        NativeGame.record("GamesServices.onLogoutFinished", respCode, objRef);
    }

    @Implementation
    protected static void onAchievementsLoaded(String achievements, long objRef) {
        NativeGame.record("GamesServices.onAchievementsLoaded", achievements, objRef);
    }

    @Implementation
    protected static void onQuestsLoaded(String quests, long objRef) {
        NativeGame.record("GamesServices.onQuestsLoaded", quests, objRef);
    }

    @Implementation
    protected static void onEventsLoaded(String events, long objRef) {
        NativeGame.record("GamesServices.onEventsLoaded", events, objRef);
    }

    @Implementation
    protected static void onQuestsCompleted(String questId, long objRef) {
        NativeGame.record("GamesServices.onQuestsCompleted", questId, objRef);
    }

    @Implementation
    protected static void onLoadLeaderboardsLoaded(String leaderboard, long objRef) {
        NativeGame.record("GamesServices.onLoadLeaderboardsLoaded", leaderboard, objRef);
    }

    @Implementation
    protected static void setUserData(String id, String icon, String name, String surname, long objRef) {
        NativeGame.record("GamesServices.setUserData", id, icon, name, surname, objRef);
    }

    @Implementation
    protected static void addLoadLeaderboards(String[] ids, String[] titles, String[] totals, long[] scores, long objRef) {
        NativeGame.record("GamesServices.addLoadLeaderboards", ids, titles, totals, scores, objRef);
    }

    @Implementation
    protected static void addAchievements(String[] ids, String[] titles, String[] descriptions, String[] unlocked, int[] unlockable, int[] progress, long objRef) {
        NativeGame.record("GamesServices.addAchievements", ids, titles, descriptions, unlocked, unlockable, progress, objRef);
    }
}
