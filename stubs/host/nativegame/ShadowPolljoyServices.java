package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of PolljoyServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.PolljoyServices.class)
public class ShadowPolljoyServices {
    @Implementation
    protected static void onAction(int campaignId, int event, long objRef) {
        NativeGame.record("PolljoyServices.onAction", campaignId, event, objRef);
    }
}
