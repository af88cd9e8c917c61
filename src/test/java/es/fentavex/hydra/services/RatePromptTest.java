/*
 * Drives AppiraterServices under Robolectric through launches, rate checks and the popup's three
 * answers, and moves time forward by idling the main looper. It counts showRatePopup calls in the
 * NativeGame log. Each test starts from an empty log and a fresh DragonCity activity, whose shadow
 * shows the store intent that rating starts.
 */
package es.fentavex.hydra.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.fentavex.DragonCity.DragonCity;
import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private Activity game;

    @Before
    public void setUp() {
        // Clears the static call log so each test's showRatePopup counts start at zero.
        NativeGame.reset();
        game = Robolectric.buildActivity(DragonCity.class).setup().get();
    }

    private static void daysPass(int days) {
        // idleFor advances the looper's clock and runs whatever falls due; daysPass(2) moves it 48
        // hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(days));
    }

    /** The first check stores the version; two more launches follow, then two days pass. */
    private void launchedTwiceTwoDaysAgo() {
        AppiraterServices.appLaunched();
        // This check shows no popup: the count asserted right after the helper is still 0.
        AppiraterServices.checkRate(5);
        AppiraterServices.appLaunched();
        AppiraterServices.appLaunched();
        daysPass(2);
    }

    @Test
    public void promptAfterEnoughLaunchesAndDaysThenRateOpensTheStore() {
        launchedTwiceTwoDaysAgo();
        // checkRate(4) shows nothing here and checkRate(5) shows the popup, so the count goes from
        // 0 to 1.
        AppiraterServices.checkRate(4);
        assertEquals(0, NativeGame.calls("AppiraterServices.showRatePopup").size());
        AppiraterServices.checkRate(5);
        assertEquals(1, NativeGame.calls("AppiraterServices.showRatePopup").size());

        AppiraterServices.rateAction();
        // rateAction starts an intent on the market details URI for the package
        // es.fentavex.DragonCity.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=es.fentavex.DragonCity"), store.getData());
        AppiraterServices.checkRate(9);
        assertEquals(1, NativeGame.calls("AppiraterServices.showRatePopup").size());
    }

    @Test
    public void reminderWaitsADayAndDontShowStopsThePrompt() {
        launchedTwiceTwoDaysAgo();
        AppiraterServices.checkRate(5);
        // Asking to be reminded later stops a new launch and check on the same day from prompting.
        AppiraterServices.dateReminderAction();
        AppiraterServices.appLaunched();
        AppiraterServices.checkRate(5);
        assertEquals(1, NativeGame.calls("AppiraterServices.showRatePopup").size());
        daysPass(2);
        AppiraterServices.checkRate(5);
        assertEquals(2, NativeGame.calls("AppiraterServices.showRatePopup").size());

        // After dontShowAction, two more days pass and the count stays 2.
        AppiraterServices.dontShowAction();
        daysPass(2);
        AppiraterServices.checkRate(5);
        assertEquals(2, NativeGame.calls("AppiraterServices.showRatePopup").size());
    }

    @Test
    public void storeFallsBackToTheBrowserWithoutAStoreApp() {
        // With checkActivities on, starting an intent that no activity resolves throws.
        shadowOf(game.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the https store address resolves, to a browser entry; the market address resolves
        // to nothing.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=es.fentavex.DragonCity")), browser);

        StoreServices.openStoreWithApp("es.fentavex.DragonCity");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=es.fentavex.DragonCity"),
                shadowOf(game).getNextStartedActivity().getData());
    }
}
