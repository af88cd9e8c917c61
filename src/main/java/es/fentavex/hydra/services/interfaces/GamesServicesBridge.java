/*
 * Abstract service bridge for the games services. Each request takes objRef, the native caller's
 * handle, and returns an int status to that caller.
 */
package es.fentavex.hydra.services.interfaces;

/**
 * Games bridge contract: every request takes the native object that asked and returns an int
 * status to it.
 */
public abstract class GamesServicesBridge extends ServiceBridge {
    public abstract int clearStoredUser(long objRef);
    public abstract int login(boolean silentLogin, long objRef);
    public abstract int logout(long objRef);
    public abstract int loadAchievements(long objRef);
    public abstract int loadLeaderboards(long objRef);
    public abstract int achievementIncrement(String id, int steps, long objRef);
    public abstract int updateScore(long score, long objRef);
    /**
     * Overload of updateScore that also names an id.
     */
    public abstract int updateScore(String id, long score, long objRef);
    public abstract int launchAchievementsActivity(long objRef);
    public abstract int launchLeaderboardsActivity(long objRef);
    public abstract int launchUpdateGamesServicesActivity(long objRef);
    public abstract int isGamesServicesAvailable(long objRef);
    /**
     * These two are the only members that return a String and take no objRef.
     */
    public abstract String getDeviceAID();
    public abstract String getDeviceAIDoptout();
    public abstract int loadQuests(long objRef);
    public abstract int loadEvents(long objRef);
    /**
     * Takes the ids to fill from, along with the caller's handle.
     */
    public abstract int fillFilteredQuests(String[] filteredIds, long objRef);
    public abstract int eventIncrement(String id, int steps, long objRef);
    public abstract int launchQuestsActivity(long objRef);
}
