/*
 * Single-instance holder of the game's activity; init stores it.
 */
package es.fentavex.hydra.contacts;

import android.app.Activity;

/**
 * Keeps the game's activity for the contacts the game asks for; HydraServices initialises it with
 * the others.
 */
public enum AndroidContacts {
    instance;

    private Activity mActivity;

    public void init(Activity activity) {
        mActivity = activity;
    }
}
