/*
 * Gives native code static entry points for game-service calls and forwards each one unchanged to
 * a bridge picked when load() runs. Before a real bridge loads, or if the extension class cannot
 * be built, the inner no-op bridge answers with fixed codes and calls none of the native
 * callbacks. The long objRef is passed through untouched, and the native callbacks declared here
 * take one as their last argument. HydraServices calls load() once per init and keeps the returned
 * bridge in its lifecycle list.
 */
package es.fentavex.hydra.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.services.interfaces.GamesServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * Loads the Games Services bridge and exposes its available
 * methods to native counterpart to call through JNI.
 * It also holds all the native methods to call C++ functions.
 */
public class GamesServices {
    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformGamesServices";
    /**
     * Never null: it starts as the no-op bridge, and loadService returns either a new instance or
     * this same default.
     */
    private static GamesServicesBridge mGamesServices = new EmptyGamesServicesBridge();

    protected static ServiceBridge load ()
    {
        mGamesServices = HydraServices.loadService(EXT_CLASS, mGamesServices);
        return mGamesServices;
    }

    /**
     * Each int-returning forwarder returns the bridge's code as is. With the no-op bridge this is
     * 3 for account, load and increment calls, 0 for score updates and screen launches, and -1 for
     * the availability check.
     */
    public static int clearStoredUser(long objRef) {
        return mGamesServices.clearStoredUser(objRef);
    }

    public static int login(boolean silentLogin, long objRef) {
        return mGamesServices.login(silentLogin, objRef);
    }

    public static int logout(long objRef) {
        return mGamesServices.logout(objRef);
    }

    public static int loadAchievements(long objRef) {
        return mGamesServices.loadAchievements(objRef);
    }

    public static int loadLeaderboards(long objRef) {
        return mGamesServices.loadLeaderboards(objRef);
    }

    public static int achievementIncrement(String id, int steps, long objRef) {
        return mGamesServices.achievementIncrement(id, steps, objRef);
    }

    /**
     * The quest and event methods follow the same pass-through pattern as the methods above.
     */
    public static int loadQuests(long objRef) { return mGamesServices.loadQuests(objRef); }

    public static int loadEvents(long objRef) { return mGamesServices.loadEvents(objRef); }

    /**
     * The array is handed to the bridge without copying or null checks, so any filtering rules
     * belong to the bridge.
     */
    public static int fillFilteredQuests(String[] filtered_ids, long objRef) { return mGamesServices.fillFilteredQuests(filtered_ids, objRef); }

    public static int eventIncrement(String id, int steps, long objRef) { return mGamesServices.eventIncrement(id, steps, objRef); }

    /**
     * There are two overloads, one without an id and one with one. Both pass the score as a long,
     * so large values are not truncated here.
     */
    public static int updateScore(long score, long objRef) {
        return mGamesServices.updateScore(score, objRef);
    }

    public static int updateScore(String id, long score, long objRef) {
        return mGamesServices.updateScore(id, score, objRef);
    }

    public static int launchAchievementsActivity(long objRef) {
        return mGamesServices.launchAchievementsActivity(objRef);
    }

    public static int launchLeaderboardsActivity(long objRef) {
        return mGamesServices.launchLeaderboardsActivity(objRef);
    }

    public static int launchQuestsActivity(long objRef) { return mGamesServices.launchQuestsActivity(objRef); }

    public static int launchUpdateGamesServicesActivity(long objRef) {
        return mGamesServices.launchUpdateGamesServicesActivity(objRef);
    }

    public static int isGamesServicesAvailable(long objRef) {
        return mGamesServices.isGamesServicesAvailable(objRef);
    }

    /**
     * Both device id getters return strings. The no-op bridge gives "<unavailable>" and "false",
     * so callers parse the opt-out value as text.
     */
    public static String getDeviceAID() {
        return mGamesServices.getDeviceAID();
    }

    public static String getDeviceAIDoptout() {
        return mGamesServices.getDeviceAIDoptout();
    }

    /**
     * HydraServices.onCreate also calls onCreate on this same bridge object through its list, so
     * both paths reach one instance.
     */
    public static void onCreate(Activity act, Bundle savedInstanceState) {
        mGamesServices.onCreate(act, savedInstanceState);
    }

    /**
     * HydraServices.onActivityResult also reaches this bridge through its list. This entry point
     * forwards only to the games bridge.
     */
    public static void onActivityResult(int request, int response, Intent data) {
        mGamesServices.onActivityResult(request, response, data);
    }

    /* Native methods, called from Java */
    public static native void onLoginFinished(String respCode, long objRef);
    /**
     * These are implemented in native code. Invoking one before the native library that provides
     * it is loaded throws UnsatisfiedLinkError.
     */
    public static native void onLogoutFinished(String respCode, long objRef);
    public static native void onAchievementsLoaded(String achievements, long objRef);
    public static native void onQuestsLoaded(String quests, long objRef);
    public static native void onEventsLoaded(String events, long objRef);
    public static native void onQuestsCompleted(String questId, long objRef);
    public static native void onLoadLeaderboardsLoaded(String leaderboard, long objRef);
    public static native void setUserData(String id, String icon, String name, String surname, long objRef);
    public static native void addLoadLeaderboards(String[] ids, String[] titles, String[] totals, long[] scores, long objRef);
    /**
     * The achievement data comes in as separate arrays grouped by field, plus the objRef of the
     * native receiver.
     */
    public static native void addAchievements(String[] ids, String[] titles, String[] descriptions,
                                              String[] unlocked, int[] unlockable, int[] progress,
                                              long objRef);

    /**
     * A bridge that does nothing. It keeps no state and never calls back into native code, so a
     * native caller waiting on a result callback receives none.
     */
    private static class EmptyGamesServicesBridge extends GamesServicesBridge {
        @Override
        public int clearStoredUser(long objRef) {
            // Login, logout, store clearing, loading and increments all return 3 here.
            return 3;
        }

        @Override
        public int login(boolean silentLogin, long objRef) {
            return 3;
        }

        @Override
        public int logout(long objRef) {
            return 3;
        }

        @Override
        public int loadAchievements(long objRef) {
            return 3;
        }

        @Override
        public int loadLeaderboards(long objRef) {
            return 3;
        }

        @Override
        public int achievementIncrement(String id, int steps, long objRef) {
            return 3;
        }

        @Override
        public int updateScore(long score, long objRef) {
            // Score updates and activity launches return 0 here instead of 3.
            return 0;
        }

        @Override
        public int updateScore(String id, long score, long objRef) {
            return 0;
        }

        @Override
        public int launchAchievementsActivity(long objRef) {
            return 0;
        }

        @Override
        public int launchLeaderboardsActivity(long objRef) {
            return 0;
        }

        @Override
        public int launchUpdateGamesServicesActivity(long objRef) {
            return 0;
        }

        @Override
        public int isGamesServicesAvailable(long objRef) {
            // This is the only method here that returns -1.
            return -1;
        }

        @Override
        public String getDeviceAID() {
            return "<unavailable>";
        }

        @Override
        public String getDeviceAIDoptout() {
            return "false";
        }

        @Override
        public int loadQuests(long objRef) {
            return 3;
        }

        @Override
        public int loadEvents(long objRef) {
            return 3;
        }

        @Override
        public int fillFilteredQuests(String[] filtered_ids, long objRef) {
            return 3;
        }

        /**
         * The steps value from eventIncrement arrives under the parameter name eventDelta and is
         * ignored.
         */
        @Override
        public int eventIncrement(String id, int eventDelta, long objRef) {
            return 3;
        }

        @Override
        public int launchQuestsActivity(long objRef) {
            return 0;
        }
    }
}
