package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of AppiraterServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.AppiraterServices.class)
public class ShadowAppiraterServices {
    @Implementation
    protected static void showRatePopup() {
        NativeGame.record("AppiraterServices.showRatePopup");
    }
}
