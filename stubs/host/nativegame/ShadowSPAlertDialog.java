package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of SPAlertDialog: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.SPAlertDialog.class)
public class ShadowSPAlertDialog {
    @Implementation
    protected void sendCrash() {
        NativeGame.record("SPAlertDialog.sendCrash");
    }

    @Implementation
    protected void deleteCrash() {
        NativeGame.record("SPAlertDialog.deleteCrash");
    }
}
