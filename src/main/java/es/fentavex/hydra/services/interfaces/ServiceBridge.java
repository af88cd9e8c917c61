/*
 * The hooks mirror Activity callbacks with empty defaults, so a subclass overrides only the events
 * it handles. onCreate is the only hook that receives the Activity, so a bridge that needs it
 * later must keep its own reference there.
 */
package es.fentavex.hydra.services.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of every bridge HydraServices loads: the lifecycle hooks it dispatches, each doing nothing
 * unless a bridge overrides it.
 */
public abstract class ServiceBridge {
    public void onCreate(Activity activity, Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onReceive(Context context, Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onSaveInstanceState(Bundle outState) {}
}
