/*
 * Runs as one JUnit test. It starts the config server and the activity, drives the wallpaper
 * engine through a 480 by 800 surface and visibility, places the widget and drains queued
 * AsyncTasks and the main looper. It prints the widget's text, closes everything and prints the
 * count of logged native calls.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import configserver.ConfigServer;
import es.fentavex.DragonCity.DragonCity;
import es.fentavex.DragonCity.android.R;
import es.fentavex.DragonCity.wallpaper.DragonCityWallpaper;
import es.fentavex.widget.MyWidgetProvider;
import nativegame.NativeGame;

/**
 * Host launcher (README: start the app): under Robolectric it does the device's part and no more.
 * It starts the game's activity, the live wallpaper service and its engine, and places the widget
 * (the widget provider's update broadcast, served by the config server stand-in), and prints every
 * call the native-game stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        NativeGame.echo = true;
        System.out.println("[device] config server at " + ConfigServer.start());
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("[device] starting " + DragonCity.class.getName());
        ActivityController<DragonCity> game = Robolectric.buildActivity(DragonCity.class).setup();

        System.out.println("[device] starting the live wallpaper");
        WallpaperService.Engine engine = Robolectric.setupService(DragonCityWallpaper.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        engine.onVisibilityChanged(true);

        System.out.println("[device] placing the widget");
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout1);
        while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView dragon = widgets.getViewFor(widget).findViewById(R.id.dragonDescription);
        System.out.println("[device] widget shows: " + dragon.getText());

        System.out.println("[device] closing the game");
        game.pause().stop().destroy();
        engine.onVisibilityChanged(false);
        ConfigServer.stop();
        System.out.println("[device] the native game received " + NativeGame.calls().size() + " calls");
    }
}
