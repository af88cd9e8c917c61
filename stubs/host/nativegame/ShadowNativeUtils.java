/*
 * Each setter only logs its value, and no native code runs, so the environment url, keys, forced
 * user id and debug switches never reach the game.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of NativeUtils: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.NativeUtils.class)
public class ShadowNativeUtils {
    @Implementation
    protected void setFappId(String appId) {
        NativeGame.record("NativeUtils.setFappId", appId);
    }

    @Implementation
    protected void setEnvironment(String url) {
        NativeGame.record("NativeUtils.setEnvironment", url);
    }

    @Implementation
    protected void setLocEnvironmentKey(String key) {
        NativeGame.record("NativeUtils.setLocEnvironmentKey", key);
    }

    @Implementation
    protected void setFeedActionDebug(int feedAction) {
        NativeGame.record("NativeUtils.setFeedActionDebug", feedAction);
    }

    @Implementation
    protected void setResetCache(int resetCache) {
        NativeGame.record("NativeUtils.setResetCache", resetCache);
    }

    @Implementation
    protected static void setStaticUrlDebug(int staticUrl) {
        NativeGame.record("NativeUtils.setStaticUrlDebug", staticUrl);
    }

    @Implementation
    protected void setForceUserId(String userId) {
        NativeGame.record("NativeUtils.setForceUserId", userId);
    }

    @Implementation
    protected void setForceSD() {
        NativeGame.record("NativeUtils.setForceSD");
    }

    @Implementation
    protected void setLocalizationUrlDebug(int localizationUrl) {
        NativeGame.record("NativeUtils.setLocalizationUrlDebug", localizationUrl);
    }
}
