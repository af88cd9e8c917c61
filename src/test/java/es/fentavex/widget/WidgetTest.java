/*
 * Exercises the home-screen widget under Robolectric. MyWidgetProvider fetches the game config
 * from ConfigServer, stores dragon names in DCDragonsInfo.xml, caches dragon images and shows one
 * dragon over a background tied to a counter in shared preferences. AsyncTasks wait in a paused
 * executor, so every step ends with run(), which drains background tasks and the main looper
 * together. Tests then read the rendered views, the stored file, the cache directory and the
 * server's request log.
 */
package es.fentavex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import configserver.ConfigServer;
import es.fentavex.DragonCity.DragonCity;
import es.fentavex.DragonCity.android.R;
import nativegame.NativeGame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /** The DRAGON items of game_config.json but the Test one, in order, as the widget shows them. */
    static final List<String> SHOWN = Arrays.asList("FIRE DRAGON", "ICE DRAGON", "STORM DRAGON");
    /**
     * These are the actions the two arrow buttons send; send() delivers them straight to
     * onReceive.
     */
    static final String LEFT = "es.fentavex.widget.LEFT_BUTTON", RIGHT = "es.fentavex.widget.RIGHT_BUTTON";
    final PausedExecutorService background = new PausedExecutorService();
    Application app;
    ShadowAppWidgetManager widgets;
    int widgetId;

    @Before
    public void setUp() throws Exception {
        NativeGame.reset();
        ConfigServer.start();
        ConfigServer.serve("game_config.json");
        // Drops requests logged before this test, such as those of earlier tests on the same
        // server.
        ConfigServer.clearRequests();
        // AsyncTasks wait in this queue until run(); missing or broken files decode to null.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The home screen places the widget: APPWIDGET_ENABLED, then APPWIDGET_UPDATE. */
    void place() {
        widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout1);
        run();
    }

    void send(String action) {
        // Calls onReceive directly instead of broadcasting, then drains the work it started.
        new MyWidgetProvider().onReceive(app, new Intent(action));
        run();
    }

    void run() {
        // It loops because background tasks post results to the main thread and main-thread work
        // can queue new tasks. It ends only when a pass runs no task and the looper is idle.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (background.runAll() > 0 || !main.isIdle()) main.idle();
    }

    String text() {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.dragonDescription)).getText().toString();
    }

    Drawable image(int viewId) {
        return ((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable();
    }

    List<String> storedNames() throws Exception {
        // The pattern is non-greedy, so each name element matches separately. Names are uppercased
        // to compare with SHOWN: a stored Ice Dragon becomes ICE DRAGON.
        Matcher m = Pattern.compile("<name>(.*?)</name>").matcher(
                new String(Files.readAllBytes(app.getFileStreamPath("DCDragonsInfo.xml").toPath()), "UTF-8"));
        List<String> names = new ArrayList<String>();
        while (m.find()) names.add(m.group(1).toUpperCase());
        return names;
    }

    int backgroundCounter() {
        return app.getSharedPreferences(DownloadImageTask.SP_PREFERENCES, Context.MODE_PRIVATE).getInt("usersBackground", 0);
    }

    @Test
    public void placedWidgetShowsAFetchedDragonAndLaunchesTheGame() throws Exception {
        place();
        assertTrue(ConfigServer.requests().contains("/game/config?language=en"));
        assertEquals(SHOWN, storedNames());
        assertTrue(text(), SHOWN.contains(text()));
        // The 48-pixel @2x image, doubled, and cached under the dragon's id.
        assertEquals(96, ((BitmapDrawable) image(R.id.dragonImage)).getBitmap().getWidth());
        // Ids are paired with SHOWN by position (FIRE 11, ICE 13, STORM 14), and the shown
        // dragon's image must be cached as that id plus .png.
        String id = new String[] {"11", "13", "14"}[SHOWN.indexOf(text())];
        assertTrue(new File(new DownloadImageTask(app).getCacheDirectory(), id + ".png").isFile());

        send(MyWidgetProvider.LAUNCH_ACTIVITY);
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch intent has its own action and a widget extra, and it still resolves to
        // DragonCity.
        assertEquals("es.fentavex.DragonCity.launch", launch.getAction());
        assertTrue(launch.hasExtra("widget"));
        assertEquals(DragonCity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
    }

    @Test
    public void buttonsBrowseInListOrderWrapAroundAndReuseTheCache() {
        place();
        int start = SHOWN.indexOf(text());
        for (int i = 1; i <= 3; i++) {
            send(LEFT);
            // LEFT steps forward: from index 2 (STORM) it shows FIRE, ICE, then STORM, back where
            // it began after three presses.
            assertEquals(SHOWN.get((start + i) % 3), text());
        }
        // Every image is cached now, and with the list stored an update fetches nothing.
        ConfigServer.clearRequests();
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        start = SHOWN.indexOf(text());
        for (int i = 1; i <= 3; i++) {
            send(RIGHT);
            // RIGHT steps back. The + 3 keeps the left operand non-negative, since Java's % keeps
            // the sign: from 0 it shows STORM, ICE, then FIRE.
            assertEquals(SHOWN.get((start + 3 - i) % 3), text());
        }
        // Neither the update nor the three RIGHT presses sent a request.
        assertEquals(new ArrayList<String>(), ConfigServer.requests());
    }

    @Test
    public void backgroundAdvancesWithEachShownImageOnly() {
        place();
        send(MyWidgetProvider.LAUNCH_ACTIVITY);
        // Placing and the launch action leave the counter at 2, and the background is then bg3.
        assertEquals(2, backgroundCounter());
        assertEquals(R.drawable.bg3, shadowOf(image(R.id.widgetBackground)).getCreatedFromResId());

        // The server no longer has the next dragon's image: nothing is shown, the counter stays.
        for (File f : new DownloadImageTask(app).getCacheDirectory().listFiles()) f.delete();
        ConfigServer.serve("no_dragons.json");
        send(LEFT);
        assertEquals(2, backgroundCounter());
        // A failed image leaves the description empty and does not advance the counter.
        assertEquals("", text());
    }

    @Test
    public void configRefetchesAndAServerWithoutDragonsLeavesTheDefaultImage() throws Exception {
        place();
        // A response that is no config keeps the stored list.
        ConfigServer.serve("dragon_1.png");
        send(MyWidgetProvider.SP_CONFIG);
        assertEquals(SHOWN, storedNames());
        ConfigServer.serve("no_dragons.json");
        ConfigServer.clearRequests();
        send(MyWidgetProvider.SP_CONFIG);
        send(LEFT);
        // Both actions together made one request, a config fetch; afterwards the stored list is
        // empty, and the widget shows no text and the default image.
        assertEquals(Arrays.asList("/game/config?language=en"), ConfigServer.requests());
        assertEquals(new ArrayList<String>(), storedNames());
        assertEquals("", text());
        assertEquals(R.drawable.dragon_default, shadowOf(image(R.id.dragonImage)).getCreatedFromResId());
    }
}
