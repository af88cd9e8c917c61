/*
 * Robolectric tests that launch the DragonCity activity and read back the calls it makes into the
 * native layer, as recorded by NativeGame. They check how launch intents, an environment file on
 * external storage and the clear-data restart reach the game. Expected call lists are compared as
 * whole strings, so both order and exact arguments matter.
 */
package es.fentavex.DragonCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import es.fentavex.hydra.environment.EnvironmentConfig;
import es.fentavex.hydra.environment.EnvironmentManager;
import es.fentavex.hydra.services.HelpShiftServices;
import es.fentavex.hydra.services.PolljoyServices;
import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class DragonCityTest {
    @Before
    public void setUp() {
        // Runs before every test so native calls made by earlier activities do not leak into the
        // next test's assertions.
        NativeGame.reset();
    }

    @Test
    public void deepLinkReachesTheGameOnceAndNotificationExtrasAsAMap() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dragoncity://open?island=2"));
        // setup runs create, start and resume, and the pause, stop and restart chain then brings
        // the same activity back without a new intent.
        ActivityController<DragonCity> game = Robolectric.buildActivity(DragonCity.class, link).setup();
        game.pause().stop().restart();
        // The link is reported once at creation, and the restart adds a call with an empty source
        // instead of reporting the link again.
        assertEquals("[AppEventServices.setAppOpenSource(dragoncity://open?island=2), AppEventServices.setAppOpenSource()]",
                NativeGame.calls("AppEventServices.setAppOpenSource").toString());

        NativeGame.reset();
        // A notification extra arrives as a map of the intent's extras through
        // setAppOpenSourceMap, not as a source string.
        Robolectric.buildActivity(DragonCity.class, new Intent().putExtra("sp_notification", "Dragon City")).setup();
        assertEquals("[AppEventServices.setAppOpenSourceMap({sp_notification=Dragon City})]",
                NativeGame.calls("AppEventServices.setAppOpenSourceMap").toString());
    }

    @Test
    public void helpShiftAndPolljoyAnswerWithTheirFallbacks() {
        Robolectric.buildActivity(DragonCity.class).setup();
        // These static entry points must answer with their defaults, false and an empty string,
        // and the show calls must not throw. No poll action may reach the game.
        assertFalse(HelpShiftServices.install("key", "domain.example", "app", new HashMap<String, String>()));
        assertEquals("", HelpShiftServices.getTagsKey());
        HelpShiftServices.showFAQs();
        assertFalse(PolljoyServices.init(5));
        PolljoyServices.showPoll();
        assertTrue(NativeGame.calls("PolljoyServices.onAction").isEmpty());
    }

    @Test
    public void environmentFileAndLaunchExtrasReachTheGame() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "FentaVexLauncher");
        folder.mkdirs();
        // The file is written before launch so the activity finds it during setup; it is named
        // after the package and sits in the launcher folder.
        try (FileWriter file = new FileWriter(new File(folder, "es.fentavex.DragonCity.env.properties"))) {
            file.write("envurl=http://127.0.0.1:8080/env\nfappid=1111\nresetcache=true\nstaticurl=2\n");
        }
        Intent launch = new Intent().putExtra("fappid", "2222").putExtra("userid", 42L);
        Robolectric.buildActivity(DragonCity.class, launch).setup();

        // The file's fappid is applied first and the launch extra second, so the extra wins. The
        // environment URL comes only from the file but is sent twice, once per pass.
        assertEquals("[NativeUtils.setFappId(1111), NativeUtils.setFappId(2222)]", NativeGame.calls("NativeUtils.setFappId").toString());
        assertEquals("[NativeUtils.setEnvironment(http://127.0.0.1:8080/env), NativeUtils.setEnvironment(http://127.0.0.1:8080/env)]",
                NativeGame.calls("NativeUtils.setEnvironment").toString());
        // resetcache=true is sent as 1, and staticurl is passed through as its number.
        assertEquals("NativeUtils.setResetCache(1)", NativeGame.calls("NativeUtils.setResetCache").get(0));
        assertEquals("NativeUtils.setStaticUrlDebug(2)", NativeGame.calls("NativeUtils.setStaticUrlDebug").get(0));
        // The long extra userid becomes the forced user id. setForceSD is never called because
        // neither the file nor the extras set it.
        assertEquals("[NativeUtils.setForceUserId(42)]", NativeGame.calls("NativeUtils.setForceUserId").toString());
        assertTrue(NativeGame.calls("NativeUtils.setForceSD").isEmpty());
    }

    @Test
    public void environmentConfigSurvivesSaveAndLoad() {
        EnvironmentConfig saved = new EnvironmentConfig();
        saved.setEnvironmentUrl("http://127.0.0.1/env");
        saved.setForceUserId(7);
        saved.setForceSDTextures(true);
        // Save and load use the same manager name, so the fresh config must get back every field
        // that was set on the first.
        EnvironmentManager manager = new EnvironmentManager("roundtrip");
        assertTrue(manager.save(saved));

        EnvironmentConfig loaded = new EnvironmentConfig();
        assertTrue(manager.load(loaded));
        assertEquals("http://127.0.0.1/env", loaded.getEnvironmentUrl());
        assertEquals(7, loaded.getForceUserId());
        assertTrue(loaded.isForceSDTextures());
        // Loading a name that was never saved reports false.
        assertFalse(new EnvironmentManager("missing").load(loaded));
    }

    @Test
    public void clearDataWipesTheAppAndRestartsWithoutApplying() throws Exception {
        ActivityController<DragonCity> first = Robolectric.buildActivity(DragonCity.class).setup();
        // A file created in the app's files directory must be gone after the clear-data launch.
        File saved = new File(first.get().getFilesDir(), "save.dat");
        assertTrue(saved.createNewFile());
        NativeGame.reset();

        // A cleardata launch wipes the app's files, finishes the activity and starts it again.
        // Because cleardata is dropped from the restart intent, the next launch does not wipe
        // again, while the other extras are kept.
        Intent launch = new Intent().putExtra("cleardata", true).putExtra("fappid", "3333");
        DragonCity game = Robolectric.buildActivity(DragonCity.class, launch).setup().get();

        assertFalse(saved.exists());
        assertTrue(game.isFinishing());
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertFalse(restart.hasExtra("cleardata"));
        assertEquals("3333", restart.getStringExtra("fappid"));
        // No environment values are applied during the wiping launch; the fappid extra is carried
        // to the restart instead.
        assertTrue(NativeGame.calls("NativeUtils.setFappId").isEmpty());
    }
}
