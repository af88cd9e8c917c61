package es.fentavex.hydra.services;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import es.fentavex.hydra.NativeUtils;

/**
 * Both URLs are String.format patterns that take the app's package name.
 */
public final class StoreServices {

    private static final String TAG = "StoreServices";

    private static final String STORE_URL_META_KEY = "STORE_APP_URL";
    private static final String BROWSER_URL_META_KEY = "STORE_BROWSER_URL";

    private static String storeUrl;
    private static String browserUrl;

    protected static void load() {
        storeUrl = HydraServices.getMetadataForKey(STORE_URL_META_KEY, null);
        browserUrl = HydraServices.getMetadataForKey(BROWSER_URL_META_KEY, null);
        if (storeUrl == null || browserUrl == null) {
            Log.e(TAG, "Missing store configuration");
        }
    }

    /**
     * Tries the store-app URL first; if no activity can handle it, opens the browser URL with the
     * same package name. Without the store configuration nothing is opened.
     */
    public static void openStoreWithApp(String packageName) {
        if (storeUrl == null || browserUrl == null) {
            return;
        }
        try {
            NativeUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(storeUrl, packageName))));
        } catch (ActivityNotFoundException anfe) {
            NativeUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(browserUrl, packageName))));
        }
    }

}
