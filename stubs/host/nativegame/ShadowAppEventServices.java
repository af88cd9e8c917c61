package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of AppEventServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.AppEventServices.class)
public class ShadowAppEventServices {
    @Implementation
    protected void setAppOpenSource(String appOpenSource) {
        NativeGame.record("AppEventServices.setAppOpenSource", appOpenSource);
    }

    @Implementation
    protected void setAppOpenSourceMap(Map<String,String> sourceInfo) {
        NativeGame.record("AppEventServices.setAppOpenSourceMap", sourceInfo);
    }
}
