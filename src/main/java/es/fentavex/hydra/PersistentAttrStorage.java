/*
 * Single-instance holder of the game's activity; init stores it.
 */
package es.fentavex.hydra;

import android.app.Activity;

/**
 * Keeps the game's activity for attributes that outlive a session; HydraServices initialises it
 * with the others.
 */
public enum PersistentAttrStorage {
    instance;

    private Activity mActivity;

    public void init(Activity activity) {
        mActivity = activity;
    }
}
