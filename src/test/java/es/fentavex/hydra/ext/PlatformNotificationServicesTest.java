/*
 * Checks what the game activity does at start-up with Appoxee and GCM. It sets up Appoxee with the
 * key and secret from manifest metadata, registers for GCM on an AsyncTask, and reports the id
 * through NotificationServices.onRegister with whatever ref the game asked with. AsyncTasks go to
 * a paused executor, so nothing runs in the background until register() drains it. The tests also
 * cover opening the inbox, Appoxee's foreground flag across pause and stop, and a missing secret.
 */
package es.fentavex.hydra.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.appoxee.Appoxee;
import com.appoxee.activities.Inbox;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.hydra.services.NotificationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PlatformNotificationServicesTest {
    /**
     * Tasks wait here until runAll(), which lets a test assert that nothing was queued at all.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        NativeGame.reset();
        // Appoxee keeps these in static fields, so they are reset to show whether this test's
        // activity set them.
        Appoxee.appKey = null;
        Appoxee.inForeground = false;
        // Must happen before an activity is built, so that the activity's AsyncTasks land on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addPackage("com.google.android.gms");
    }

    private void register() {
        // runAll executes the queued background work, and idling the main looper then delivers its
        // results on the main thread.
        background.runAll();
        ShadowLooper.idleMainLooper();
    }

    private String expectedId() throws Exception {
        // Asks GoogleCloudMessaging for the id under the same project number the app is expected
        // to register with, and uses it as the expected value.
        return GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication())
                .register("YOUR_GOOGLE_API_PROJECT_NUMBER");
    }

    @Test
    public void registrationReachesTheGameAndInboxOpens() throws Exception {
        ActivityController<DragonCity> game = Robolectric.buildActivity(DragonCity.class).setup();
        assertEquals("YOUR_APPOXEE_APP_KEY", Appoxee.appKey);
        assertEquals("YOUR_APPOXEE_APP_SECRET", Appoxee.appSecret);
        assertTrue(Appoxee.inForeground);
        // The ref 7 is requested before registration finishes, so onRegister fires once register()
        // completes.
        NotificationServices.checkRegisterNotificationId(7L);
        register();
        assertEquals("[NotificationServices.onRegister(7, " + expectedId() + ")]",
                NativeGame.calls("NotificationServices.onRegister").toString());

        NotificationServices.openInbox(null);
        Intent inbox = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Inbox.class.getName(), inbox.getComponent().getClassName());
        // Equality on getFlags means FLAG_ACTIVITY_CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, inbox.getFlags());
        // Pausing and stopping the activity clears Appoxee's foreground flag.
        game.pause().stop();
        assertFalse(Appoxee.inForeground);
    }

    @Test
    public void listenerSetAfterRegistrationGetsTheId() throws Exception {
        Robolectric.buildActivity(DragonCity.class).setup();
        register();
        // Registration alone does not call the game; onRegister waits until a ref has been asked
        // for.
        assertTrue(NativeGame.calls("NotificationServices.onRegister").isEmpty());
        NotificationServices.checkRegisterNotificationId(8L);
        // No register() follows the check, so a request made after the id is known is answered at
        // once with ref 8.
        assertEquals("[NotificationServices.onRegister(8, " + expectedId() + ")]",
                NativeGame.calls("NotificationServices.onRegister").toString());
    }

    @Test
    public void withoutAppoxeeMetadataNothingStarts() {
        ApplicationInfo app = packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // Bundle's copy constructor gives a separate bundle, so the removal changes only this
        // package's metadata.
        app.metaData = new Bundle(app.metaData);
        app.metaData.remove("APPOXEE_APP_SECRET");
        Robolectric.buildActivity(DragonCity.class).setup();
        NotificationServices.checkRegisterNotificationId(9L);
        // Without APPOXEE_APP_SECRET no background task is queued, Appoxee gets no key, and asking
        // with ref 9 brings no onRegister.
        assertFalse(background.hasQueuedTasks());
        assertNull(Appoxee.appKey);
        assertFalse(Appoxee.inForeground);
        assertTrue(NativeGame.calls("NotificationServices.onRegister").isEmpty());
    }
}
