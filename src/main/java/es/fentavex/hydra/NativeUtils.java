/*
 * Static helpers for the services that need the game's activity, which they reach through the
 * single enum instance. The same instance takes the environment settings that are passed to the
 * native game through its native setters.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Holds the game's activity for the static helpers the services call, and hands the environment
 * settings to the native game. init must run before any helper.
 */
public enum NativeUtils {
    instance;

    private static final String TAG = "NativeUtils";

    private Activity mActivity;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        // Every static helper goes through mActivity, so it throws NullPointerException if init
        // has not run.
        return instance.mActivity.getSharedPreferences(name, mode);
    }

    public static String getPackageName() {
        return instance.mActivity.getPackageName();
    }

    /**
     * The version code of the installed package, or 0 when the package info can't be read.
     */
    public static int getAppVersion() {
        try {
            // Reads the version code of this activity's own package.
            return instance.mActivity.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Impossible to read package info");
            return 0;
        }
    }

    public static void startActivity(Intent intent) {
        instance.mActivity.startActivity(intent);
    }

    /* Native methods, called from Java */
    public native void setFappId(String appId);
    /**
     * The rest of these setters take either a string or an int flag. setForceSD takes no argument.
     */
    public native void setEnvironment(String url);
    public native void setLocEnvironmentKey(String key);
    public native void setFeedActionDebug(int feedAction);
    public native void setResetCache(int resetCache);
    public native void setStaticUrlDebug(int staticUrl);
    public native void setForceUserId(String userId);
    public native void setForceSD();
    public native void setLocalizationUrlDebug(int localizationUrl);
}
