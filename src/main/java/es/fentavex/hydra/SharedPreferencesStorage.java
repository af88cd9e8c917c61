/*
 * Stores string values in the private preferences file named after the package, and keeps them
 * across runs. The file is opened once, in init.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the services keep between runs, in the preferences file of the package's name.
 * init must run before the instance is used.
 */
public class SharedPreferencesStorage {
    /**
     * Stays null until init runs, and every later init replaces it with a new wrapper over the
     * same file.
     */
    public static SharedPreferencesStorage instance;

    private final SharedPreferences mPrefs;

    private SharedPreferencesStorage(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static void init(Activity activity) {
        instance = new SharedPreferencesStorage(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE));
    }

    public String getStringForKey(String key, String defaultValue) {
        // Returns defaultValue when the key has never been stored.
        return mPrefs.getString(key, defaultValue);
    }

    public void setStringForKey(String key, String value) {
        // commit writes synchronously, so the value is saved before this method returns.
        mPrefs.edit().putString(key, value).commit();
    }
}
