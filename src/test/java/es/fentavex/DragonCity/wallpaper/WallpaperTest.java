/*
 * Robolectric tests for the bubble live wallpaper. They start its engine in the order the system
 * would, reach the private game state by reflection, and check touch, movement, and how preference
 * changes reshape the running wallpaper and its settings screen.
 */
package es.fentavex.DragonCity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final int WIDTH = 480, HEIGHT = 800;

    /**
     * getDeclaredField sees only fields declared on the object's own runtime class, so the fields
     * read this way must not be inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Both the down time and the event time are now, with no meta state.
     */
    private static MotionEvent touch(int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
    }

    /**
     * Follows the system's order: the surface is created, sized to 480x800, then made visible, so
     * the game has dimensions before it runs.
     */
    private WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = Robolectric.setupService(DragonCityWallpaper.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void bubblesMoveAndATouchPopsOne() throws Exception {
        WallpaperService.Engine engine = startEngine();
        Game game = (Game) field(engine, "gm");
        Bubble[] bubbles = (Bubble[]) field(game, "bubbles");
        // Fifteen is the bubble count when no preferences have been saved.
        assertEquals(15, bubbles.length);

        Bubble target = bubbles[bubbles.length - 1];
        double x = target.x, y = target.y;
        // A down followed by an up at the last bubble's centre marks that bubble as exploding.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertTrue(target.explode > 0);

        double before = bubbles[0].x;
        // doMove(50) followed by a draw on an offscreen bitmap must shift the first bubble
        // horizontally.
        game.doMove(50);
        game.doDraw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
        assertNotEquals(before, bubbles[0].x, 0.0);
    }

    @Test
    public void settingsChangeTheRunningWallpaper() throws Exception {
        WallpaperService.Engine engine = startEngine();
        Game game = (Game) field(engine, "gm");
        // commit writes synchronously, and the running engine must pick up the change. Dragon 5
        // gives five bubbles, Fps 10 gives minMS of 1000 / 10 = 100, and Colision 0 turns
        // collisions off.
        RuntimeEnvironment.getApplication().getSharedPreferences(DragonCityWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("Dragon", "5").putString("Fps", "10").putString("Colision", "0").commit();

        assertEquals(5, ((Bubble[]) field(game, "bubbles")).length);
        assertEquals(100L, field(engine, "minMS"));
        assertEquals(false, field(game, "colision"));
    }

    @Test
    public void landscapeBubblesStartAcrossTheWholeWidth() throws Exception {
        WallpaperService.Engine engine = startEngine();
        // Rotating to 800 by 480 before asking for 50 bubbles checks that new bubbles are spread
        // across the current width rather than the portrait one.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, HEIGHT, WIDTH);
        RuntimeEnvironment.getApplication().getSharedPreferences(DragonCityWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("Dragon", "50").commit();

        double maxX = 0;
        for (Bubble bubble : (Bubble[]) field(field(engine, "gm"), "bubbles")) maxX = Math.max(maxX, bubble.x);
        assertTrue(maxX > WIDTH);
    }

    @Test
    public void settingsScreenOffersTheValuesAndShares() {
        WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
        ListPreference fps = (ListPreference) settings.findPreference("Fps");
        // setValue persists straight into the wallpaper's named shared preferences.
        fps.setValue("999");
        assertEquals("999", settings.getSharedPreferences(DragonCityWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("Fps", null));
        // The Dragon list offers six values.
        assertEquals(6, ((ListPreference) settings.findPreference("Dragon")).getEntryValues().length);

        // The share entry carries a ready ACTION_SEND intent with the wallpaper's subject.
        Intent share = settings.findPreference("menuShare").getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Dragon City live wallpaper", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
