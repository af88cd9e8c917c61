/*
 * Calls to these callbacks are only logged, through NativeGame.record.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of AdsProviderServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.AdsProviderServices.class)
public class ShadowAdsProviderServices {
    @Implementation
    protected static void onPreloadVideoResponse() {
        NativeGame.record("AdsProviderServices.onPreloadVideoResponse");
    }

    @Implementation
    protected static void onVideoFinished(String videoID) {
        NativeGame.record("AdsProviderServices.onVideoFinished", videoID);
    }
}
