/*
 * Runs the game's Android activity and passes each lifecycle event to HydraServices, which hands
 * it on to the services. onCreate sets up the services, the notification controllers and the
 * backup bridge before any other callback can reach them. On the way up, the activity's super call
 * runs before the services hear the event. On the way down (pause, stop, destroy), the services
 * hear it first, while the activity is still in its current state.
 */
package es.fentavex.DragonCity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.DragonCity.backup.BackupTestBridge;
import es.fentavex.hydra.services.HydraServices;
import es.fentavex.notification.AlarmReceiver;
import es.fentavex.notification.NotificationController;

/**
 * The game's activity: the native engine runs inside it, and it drives the hydra services through
 * its lifecycle.
 */
public class DragonCity extends Activity {
    /**
     * Created in onCreate and used from onResume and onPause onward, so it is never null when they
     * run.
     */
    private NotificationController mNotificationController;

    /**
     * The launching intent may carry environment settings (EnvironmentConfig.initWithIntent); they
     * are applied over the loaded config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HydraServices.onCreate(this, savedInstanceState);
        // Runs after HydraServices.onCreate, so the intent's settings are laid over a config that
        // is already loaded.
        HydraServices.applyEnvironmentConfigWithIntent(this, getIntent());
        // The controller registers itself with AndroidNotification.
        mNotificationController = new NotificationController(this);
        es.fentavex.DragonCity.notification.NotificationController.instance.init(this, new AlarmReceiver());
        BackupTestBridge.setContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HydraServices.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HydraServices.onResume();
        // Resumes the services before this controller, and onPause below pauses them in the
        // reverse order.
        mNotificationController.onResume();
    }

    @Override
    protected void onPause() {
        mNotificationController.onPause();
        HydraServices.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The services stop before super.onStop and are destroyed before super.onDestroy, the
        // reverse of their start order.
        HydraServices.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        HydraServices.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HydraServices.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        HydraServices.onSaveInstanceState(outState);
    }
}
