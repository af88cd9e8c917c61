/*
 * Both callbacks only log their arguments through NativeGame.record.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of AdsServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.AdsServices.class)
public class ShadowAdsServices {
    @Implementation
    protected static void onReferalAcquired(String app_name, long view_id, long clicked_time_in_seconds) {
        NativeGame.record("AdsServices.onReferalAcquired", app_name, view_id, clicked_time_in_seconds);
    }

    @Implementation
    protected static void onServiceError(String message) {
        NativeGame.record("AdsServices.onServiceError", message);
    }
}
