package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of DatePickerController: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.util.DatePickerController.class)
public class ShadowDatePickerController {
    @Implementation
    protected static void onDatePickerResult(long timestamp, long bridgePtr) {
        NativeGame.record("DatePickerController.onDatePickerResult", timestamp, bridgePtr);
    }
}
