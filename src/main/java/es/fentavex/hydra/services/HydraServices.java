/*
 * Central point where activity lifecycle events reach every loaded service bridge. onCreate calls
 * init, which builds a new bridge list, reads the manifest meta-data, initializes helper
 * singletons, loads the environment config and asks each service class to load its bridge. Every
 * later lifecycle method loops over that list in insertion order, so they need onCreate to have
 * run first. The static fields bridges, metadata and environmentConfig are shared by all callers.
 * The class also contains the data-wipe-and-restart path used when the environment config asks for
 * it.
 */
package es.fentavex.hydra.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import es.fentavex.hydra.AlertViewController;
import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.InfoController;
import es.fentavex.hydra.NativeUtils;
import es.fentavex.hydra.PersistentAttrStorage;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.ad.AdHelper;
import es.fentavex.hydra.contacts.AndroidContacts;
import es.fentavex.hydra.environment.EnvironmentConfig;
import es.fentavex.hydra.environment.EnvironmentManager;
import es.fentavex.hydra.services.interfaces.ServiceBridge;
import es.fentavex.hydra.util.DatePickerController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Facade for all the bridged services that interact with the native layer.
 * Wraps all the methods calls to each method of every loaded bridge.
 */
public class HydraServices {

    /**
     * Assigned only in init. Its order sets the order in which each lifecycle call reaches the
     * bridges.
     */
    private static List<ServiceBridge> bridges;
    private static final String TAG = "HydraServices";
    /**
     * The application's manifest meta-data. It stays null if the package lookup failed or no
     * meta-data is declared.
     */
    private static Bundle metadata;
    private static EnvironmentConfig environmentConfig;

    /**
     * Builds the class by name through its public no-argument constructor. Any Exception, such as
     * the class not being present, is logged and the given default is returned, so callers always
     * get a usable instance.
     */
    protected static <T extends ServiceBridge> T loadService(String clazzName, T defaultInstance) {
        T newInstance = defaultInstance;
        try {
            Class<?> serviceClass = Class.forName(clazzName);
            // The cast is erased to the ServiceBridge bound, so only that bound is checked inside
            // the try. The concrete subtype is checked where the caller assigns the result.
            newInstance = (T) serviceClass.newInstance();
        } catch (Exception e) {
            Log.w(TAG, "Service class " + clazzName + " could not be created");
        }
        return newInstance;
    }

    private static void init(Activity activity) {
        // A new list on every init, so calling onCreate again replaces the previous bridges rather
        // than adding to them.
        bridges = new ArrayList<ServiceBridge>();

        clearLogcat();

        try {
            PackageManager manager = activity.getPackageManager();
            // GET_META_DATA is required, otherwise info.metaData is not filled in.
            ApplicationInfo info = manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            metadata = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metadata = null;
            Log.e(TAG, "Impossible to read application info");
        }
        InfoController.instance.init(activity);
        NativeUtils.instance.init(activity);
        AndroidContacts.instance.init(activity);
        SharedPreferencesStorage.init(activity);
        PersistentAttrStorage.instance.init(activity);
        FileSystem.setContext(activity);
        DatePickerController.setContext(activity);
        AlertViewController.setContext(activity);
        loadEnvironmentConfig(activity);

        // Loading order matches the list order. StoreServices.load() below is not added, so the
        // fan-out methods here never reach it.
        bridges.add(FacebookServices.load());
        bridges.add(GamesServices.load());
        bridges.add(IAPServices.load());
        bridges.add(PurchaseServices.load());
        bridges.add(AdsServices.load());
        bridges.add(NotificationServices.load());
        bridges.add(AdsProviderServices.load());
        bridges.add(HelpShiftServices.load());
        bridges.add(PolljoyServices.load());
        bridges.add(AppEventServices.load());

        StoreServices.load();

        AdHelper.instance.init(activity);

        // Bundle.getInt returns 0 for a missing key or a non-int value. Together with the null
        // check, 0 means no id, and that case logs an error instead of configuring AdHelper.
        int nanigansAppId = metadata != null ? metadata.getInt("NANIGANS_APP_ID") : 0;
        if (nanigansAppId != 0) {
            AdHelper.instance.setNanigansInfo(String.valueOf(nanigansAppId));
        } else {
            Log.e(TAG, "Nanigans could not be initialized");
        }
    }

    /**
     * Depth-first delete. Children go first because File.delete fails on a non-empty directory,
     * and the first failure stops the walk and returns false. A plain file skips the loop and is
     * deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private static void clearApplicationData(Activity activity) {
        File cache = activity.getCacheDir();
        // The cache directory's parent is the app's data directory. Every entry except the one
        // named "lib" is removed, and deleteDir's result is ignored.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }

        // clear shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes synchronously, so the preferences are empty before the activity restarts.
        prefs.edit().clear().commit();

    }

    public static void clearApplicationAndRestart(Activity activity, Intent intent) {
        // Data is wiped before finish and the relaunch, so the new activity starts from empty
        // storage.
        clearApplicationData(activity);

        // finish and restart activity with the updated intent
        activity.finish();
        activity.startActivity(intent);
    }

    public static void clearLogcat() {
        try {
            // Starts the logcat process and does not wait for it. Only an IOException from
            // starting it is caught, and it is printed.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadEnvironmentConfig(Activity activity) {
        environmentConfig = new EnvironmentConfig();
        EnvironmentManager envManager = new EnvironmentManager(activity.getPackageName());
        // environmentConfig is assigned even when load returns false, so getEnvironmentConfig
        // gives a non-null object after init. Values are pushed to NativeUtils only on a
        // successful load.
        if (envManager.load(environmentConfig)) {
            applyEnvironmentConfig(environmentConfig);
        }
    }

    public static EnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }

    /**
     * Null or empty strings are skipped, while feed action and reset cache are always sent. A
     * forced user id of 0 means none. For example, 42 is sent as "42".
     */
    public static void applyEnvironmentConfig(EnvironmentConfig config) {
        String fappid = config.getFacebookAppId();
        if (fappid != null && !fappid.isEmpty()) {
            FacebookServices.setAppId(fappid);
            NativeUtils.instance.setFappId(fappid);
        }

        String envurl = config.getEnvironmentUrl();
        if (envurl != null && !envurl.isEmpty()) {
            NativeUtils.instance.setEnvironment(envurl);
        }

        String locEnvKey = config.getLocEnvironmentKey();
        if (locEnvKey != null && !locEnvKey.isEmpty()) {
            NativeUtils.instance.setLocEnvironmentKey(locEnvKey);
        }

        NativeUtils.instance.setFeedActionDebug((int) config.getFeedAction());

        NativeUtils.instance.setResetCache(config.isResetCache() ? 1 : 0);

        if (config.isForceDebugStaticUrl()) {
            NativeUtils.instance.setStaticUrlDebug(config.getForceDebugStaticUrl());
        }

        if (config.getForceUserId() != 0) {
            NativeUtils.instance.setForceUserId(String.valueOf(config.getForceUserId()));
        }

        if (config.isForceSDTextures()) {
            NativeUtils.instance.setForceSD();
        }

        if (config.isForceDebugLocalizationUrl()) {
            NativeUtils.instance.setLocalizationUrlDebug(config.getForceDebugLocalizationUrl());
        }
    }

    public static void applyEnvironmentConfigWithIntent(Activity activity, Intent intent) {
        EnvironmentConfig envConfig = getEnvironmentConfig();
        // This changes the shared config object in place and depends on init having set it. If
        // isClearAppData is true, the data is wiped and the activity restarts instead of the
        // config being applied.
        envConfig.initWithIntent(intent);

        if (envConfig.isClearAppData()) {
            HydraServices.clearApplicationAndRestart(activity, intent);
        } else {
            HydraServices.applyEnvironmentConfig(envConfig);
        }
    }

    /**
     * The cast is unchecked, so a value of the wrong type only fails where the caller uses it. A
     * missing key, a null value or null metadata all give defaultValue. For example, an absent key
     * with default 5 returns 5.
     */
    public static <T> T getMetadataForKey(String key, T defaultValue) {
        T retVal = defaultValue;

        if (metadata != null) {
            try {
                retVal = (T) metadata.get(key);
                if (retVal == null) {
                    retVal = defaultValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error retrieving app metadata for " + key + ". Default value: " + defaultValue);
            }
        }

        return retVal;
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // init must run before the loop because it creates the list the loop walks.
        init(activity);
        for (ServiceBridge bridge : bridges) {
            bridge.onCreate(activity, savedInstanceState);
        }
    }

    public static void onStart() {
        for (ServiceBridge bridge : bridges) {
            bridge.onStart();
        }
    }

    public static void onResume() {
        // The ad helper resumes before any bridge does.
        AdHelper.instance.onResume();
        for (ServiceBridge bridge : bridges) {
            bridge.onResume();
        }
    }

    public static void onPause() {
        for (ServiceBridge bridge : bridges) {
            bridge.onPause();
        }
    }

    public static void onStop() {
        for (ServiceBridge bridge : bridges) {
            bridge.onStop();
        }
    }

    public static void onDestroy() {
        for (ServiceBridge bridge : bridges) {
            bridge.onDestroy();
        }
    }

    public static void onReceive(Context context, Intent intent) {
        for (ServiceBridge bridge : bridges) {
            bridge.onReceive(context, intent);
        }
    }

    public static void onActivityResult(int request, int response, Intent data) {
        for (ServiceBridge bridge : bridges) {
            bridge.onActivityResult(request, response, data);
        }
        // The date picker gets the result after all bridges have seen it.
        DatePickerController.onActivityResult(request, response, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (ServiceBridge bridge : bridges) {
            bridge.onSaveInstanceState(outState);
        }
    }
}
