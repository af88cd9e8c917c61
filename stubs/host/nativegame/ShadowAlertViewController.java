/*
 * showFinish only logs its arguments via NativeGame.record.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of AlertViewController: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.AlertViewController.class)
public class ShadowAlertViewController {
    @Implementation
    protected void showFinish(boolean pResult, String pMessage, long pCppPointer) {
        NativeGame.record("AlertViewController.showFinish", pResult, pMessage, pCppPointer);
    }
}
