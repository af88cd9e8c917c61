/*
 * Starts the game activity with a Google account and the Play services package present, then calls
 * GamesServices' static entry points with ref 7. Each test checks the returned code and the native
 * callbacks recorded by NativeGame. GamesData holds the player's achievements, leaderboards,
 * quests, events and scores, and the test defines that data up front. Results of loads and logins
 * arrive only after the main looper is idled. The signed-in account is kept under
 * GOOGLE_GAMES_USER in SharedPreferencesStorage, and login(false) relies on it.
 */
package es.fentavex.hydra.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesData;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.services.GamesServices;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PlatformGamesServicesTest {
    /**
     * Passed to every GamesServices call and echoed as the last argument of every callback, which
     * is why each expected call ends in ", 7)".
     */
    private static final long REF = 7;
    /**
     * Registered with AccountManager and expected as the stored user after login. The part before
     * '@' becomes the display name in setUserData.
     */
    private static final String PLAYER = "ana@example.com";
    private DragonCity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so the activity starts against empty games data.
        GamesData.reset();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing this package is what makes isGamesServicesAvailable return 0.
        // loginWithoutPlayServicesReturns3 removes it again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(PLAYER, "com.google"));
        activity = Robolectric.buildActivity(DragonCity.class).setup().get();
        // Clearing the stored user after the activity has started means login(false) begins with
        // no saved account. The reset that follows drops the callbacks produced by start-up and
        // the clearing.
        GamesServices.clearStoredUser(REF);
        NativeGame.reset();
    }

    private static String storedUser() {
        // Returns "" when no user is stored, which is how the tests tell that an account was
        // forgotten.
        return SharedPreferencesStorage.instance.getStringForKey("GOOGLE_GAMES_USER", "");
    }

    private static void loggedIn() {
        // login(true) signs in with the device account, where login(false) needs a stored one.
        // Idling the looper delivers the login callbacks before the caller asserts.
        assertEquals(0, GamesServices.login(true, REF));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginQuestsAchievementsLeaderboardsScreensAndLogoutReachTheGame() throws Exception {
        // Writes a 4×4 PNG into the files directory; its file Uri serves as the icon for both
        // achievements and the gold leaderboard.
        File iconFile = new File(activity.getFilesDir(), "icons/dragon.png");
        iconFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri icon = Uri.fromFile(iconFile);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ach_first has 0 total steps and ach_farm has 10, so one is a plain unlock and the other
        // is incremental.
        GamesData.defineAchievement("ach_first", "First", "Hatch a dragon", 0, icon);
        GamesData.defineAchievement("ach_farm", "Farmer", "Grow 10 crops", 10, icon);
        // No icon here, which appears as an empty string in addLoadLeaderboards below.
        GamesData.defineLeaderboard("leaderboard_level", "Level", null);
        GamesData.defineLeaderboard("leaderboard_gold", "Gold", icon);
        GamesData.defineQuest("q_build", "ev_build", 2);

        assertEquals(0, GamesServices.isGamesServicesAvailable(REF));
        // login(false) returns 0 even without a stored user; the failure reaches the game only as
        // the onLoginFinished message.
        assertEquals(0, GamesServices.login(false, REF));
        assertEquals(Arrays.asList("GamesServices.onLoginFinished(There is not a stored user account, 7)"), NativeGame.calls());
        NativeGame.reset();
        loggedIn();
        // Masking with Integer.MAX_VALUE clears the sign bit so the id is never negative. For
        // example, a hashCode of -5 becomes 2147483643.
        String id = Integer.toString(PLAYER.hashCode() & Integer.MAX_VALUE);
        assertEquals(Arrays.asList("GamesServices.setUserData(ana, " + id + ", , en, 7)",
                "GamesServices.onLoginFinished(, 7)", "GamesServices.onQuestsLoaded(, 7)",
                "GamesServices.onEventsLoaded(, 7)"), NativeGame.calls());
        assertEquals(PLAYER, storedUser());

        // The filtered open quest is accepted; once its event completes it, the game hears it and it is claimed.
        Quest quest = GamesData.player(PLAYER).quests.get("q_build");
        // Restricts the next loadQuests to q_build. The first load moves the quest to state 3.
        assertEquals(0, GamesServices.fillFilteredQuests(new String[] {"q_build"}, REF));
        assertEquals(0, GamesServices.loadQuests(REF));
        ShadowLooper.idleMainLooper();
        assertEquals(3, quest.getState());
        assertEquals(0, GamesServices.eventIncrement("ev_build", 1, REF));
        // Two increments of 1 reach the count of 2 given to defineQuest. The next load then
        // reports the milestone in state 4 and tells the game onQuestsCompleted(q_build).
        assertEquals(0, GamesServices.eventIncrement("ev_build", 1, REF));
        assertEquals(0, GamesServices.loadQuests(REF));
        ShadowLooper.idleMainLooper();
        assertEquals(4, quest.getCurrentMilestone().getState());
        assertEquals(Arrays.asList("GamesServices.onQuestsCompleted(q_build, 7)"), NativeGame.calls("GamesServices.onQuestsCompleted"));

        NativeGame.reset();
        // ach_first takes -1 and returns 0, and its result shows 1 of 1. ach_farm gets 1 + 3 = 4
        // steps, reported as 4 of 10.
        assertEquals(0, GamesServices.achievementIncrement("ach_first", -1, REF));
        assertEquals(0, GamesServices.achievementIncrement("ach_farm", 1, REF));
        assertEquals(0, GamesServices.achievementIncrement("ach_farm", 3, REF));
        assertEquals(0, GamesServices.loadAchievements(REF));
        ShadowLooper.idleMainLooper();
        // The cached icon path is the cache directory plus the icon's path without its leading
        // '/', with ".png" appended. Both achievements share this one cached file because they
        // share one icon.
        String cached = FileSystem.cacheDirectory() + iconFile.getPath().substring(1) + ".png";
        assertEquals(Arrays.asList("GamesServices.addAchievements([ach_first, ach_farm], [First, Farmer], "
                + "[Hatch a dragon, Grow 10 crops], [" + cached + ", " + cached + "], [1, 4], [1, 10], 7)",
                "GamesServices.onAchievementsLoaded(, 7)"), NativeGame.calls());
        assertTrue(new File(cached).length() > 0);

        NativeGame.reset();
        // The one-argument overload puts 500 on leaderboard_level, pairing with [Level, Gold] and
        // [500, 42] below.
        assertEquals(0, GamesServices.updateScore(500, REF));
        assertEquals(0, GamesServices.updateScore("leaderboard_gold", 42, REF));
        assertEquals(0, GamesServices.loadLeaderboards(REF));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("GamesServices.addLoadLeaderboards([leaderboard_level, leaderboard_gold], [Level, Gold], "
                + "[, " + icon + "], [500, 42], 7)", "GamesServices.onLoadLeaderboardsLoaded(, 7)"), NativeGame.calls());

        ShadowActivity shadow = shadowOf(activity);
        // The achievements, leaderboards and quests screens are started for a result, and the
        // leaderboards screen carries leaderboardId leaderboard_level. The update screen uses a
        // plain startActivity with the Play Store URL for com.google.android.gms.
        assertEquals(0, GamesServices.launchAchievementsActivity(REF));
        assertEquals(Achievements.ACTION_SHOW, shadow.getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, GamesServices.launchLeaderboardsActivity(REF));
        assertEquals("leaderboard_level", shadow.getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        assertEquals(0, GamesServices.launchQuestsActivity(REF));
        assertEquals(Quests.ACTION_SHOW, shadow.getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, GamesServices.launchUpdateGamesServicesActivity(REF));
        assertEquals("market://details?id=com.google.android.gms", shadow.getNextStartedActivity().getDataString());

        NativeGame.reset();
        assertEquals(0, GamesServices.logout(REF));
        // Logout does not clear the stored user, which is why the following login(false) succeeds.
        // Only clearStoredUser empties it.
        assertEquals(0, GamesServices.login(false, REF));
        ShadowLooper.idleMainLooper();
        assertEquals("GamesServices.onLogoutFinished(, 7)", NativeGame.calls().get(0));
        assertEquals(Arrays.asList("GamesServices.onLoginFinished(, 7)"), NativeGame.calls("GamesServices.onLoginFinished"));

        assertEquals(0, GamesServices.clearStoredUser(REF));
        assertEquals("", storedUser());

        // Polls for up to about 5 s (500 × 10 ms), because the device advertising id is not yet
        // available when the test reaches this point.
        for (int i = 0; i < 500 && GamesServices.getDeviceAID() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(GamesServices.getDeviceAID());
    }

    @Test
    public void callsWhileNotConnectedReturn1() {
        // With no login, the calls return 1 and logout returns 3, and none of them reaches the
        // game.
        assertEquals(1, GamesServices.achievementIncrement("ach_first", -1, REF));
        assertEquals(1, GamesServices.updateScore(10, REF));
        assertEquals(1, GamesServices.loadAchievements(REF));
        assertEquals(1, GamesServices.launchQuestsActivity(REF));
        assertEquals(3, GamesServices.logout(REF));
        assertTrue(NativeGame.calls().isEmpty());
    }

    @Test
    public void stepsAndScoresBelowOneAreRejectedWith3() {
        loggedIn();
        // Zero and negative steps or scores return 3, and the player's maps stay empty. By
        // contrast, -1 on ach_first returned 0 in the first test.
        assertEquals(3, GamesServices.achievementIncrement("ach_farm", 0, REF));
        assertEquals(3, GamesServices.achievementIncrement("ach_farm", -2, REF));
        assertEquals(3, GamesServices.eventIncrement("ev_build", 0, REF));
        assertEquals(3, GamesServices.updateScore("leaderboard_gold", 0, REF));
        GamesData.Player player = GamesData.player(PLAYER);
        assertTrue(player.achievementSteps.isEmpty() && player.events.isEmpty() && player.scores.isEmpty());
    }

    @Test
    public void reconnectRequiredFromAGamesScreenForgetsTheAccount() {
        loggedIn();
        GamesServices.launchLeaderboardsActivity(REF);
        NativeGame.reset();
        Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // RESULT_RECONNECT_REQUIRED from a games screen makes the code forget the stored account
        // and send onLogoutFinished. The next login(false) then fails for lack of a stored user.
        shadowOf(activity).receiveResult(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals("", storedUser());
        assertEquals(0, GamesServices.login(false, REF));
        assertEquals(Arrays.asList("GamesServices.onLogoutFinished(, 7)",
                "GamesServices.onLoginFinished(There is not a stored user account, 7)"), NativeGame.calls());
    }

    @Test
    public void storedAccountNoLongerOnTheDeviceIsForgotten() {
        SharedPreferencesStorage.instance.setStringForKey("GOOGLE_GAMES_USER", "old@example.com");
        // The stored account is not on the device. The first login(false) returns 0, and a second
        // call made before the looper idles returns -1.
        assertEquals(0, GamesServices.login(false, REF));
        assertEquals(-1, GamesServices.login(false, REF));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("GamesServices.onLoginFinished(Connection failed [5], 7)"), NativeGame.calls());
        // Once the connection failure is delivered, the stale account name has been removed from
        // storage.
        assertEquals("", storedUser());
    }

    @Test
    public void loginWithoutPlayServicesReturns3() {
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        // Without the Play services package, the availability check returns 1 and login returns 3,
        // reporting the reason through onLoginFinished.
        assertEquals(1, GamesServices.isGamesServicesAvailable(REF));
        assertEquals(3, GamesServices.login(true, REF));
        assertEquals(Arrays.asList("GamesServices.onLoginFinished(Google Play Services are not avaiable on this device, 7)"),
                NativeGame.calls());
    }
}
