package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of NotificationServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.NotificationServices.class)
public class ShadowNotificationServices {
    @Implementation
    protected static void onRegister(long objRef, String registerId) {
        NativeGame.record("NotificationServices.onRegister", objRef, registerId);
    }
}
