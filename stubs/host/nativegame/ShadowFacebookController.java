/*
 * Each Facebook result callback is only appended to NativeGame's log under its method name, with
 * every argument in order, and no native code runs, so the error fields, user map, permissions and
 * cppPointer are recorded and otherwise ignored.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of FacebookController: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.FacebookController.class)
public class ShadowFacebookController {
    @Implementation
    protected void loginFinish(String errorMsg, int errorCode, String errorTag, boolean errorForUser, Map<String, String> user, String[] permissions, long cppPointer) {
        NativeGame.record("FacebookController.loginFinish", errorMsg, errorCode, errorTag, errorForUser, user, permissions, cppPointer);
    }

    @Implementation
    protected void logoutFinish(String errorMsg, int errorCode, String errorTag, boolean errorForUser, long cppPointer) {
        NativeGame.record("FacebookController.logoutFinish", errorMsg, errorCode, errorTag, errorForUser, cppPointer);
    }

    @Implementation
    protected void askForPermissionsFinish(String errorMsg, int errorCode, String errorTag, boolean errorForUser, String[] permissions, long cppPointer) {
        NativeGame.record("FacebookController.askForPermissionsFinish", errorMsg, errorCode, errorTag, errorForUser, permissions, cppPointer);
    }

    @Implementation
    protected void postOnWallWithDialogFinish(String errorMsg, int errorCode, String errorTag, boolean errorForUser, String response, long cppPointer) {
        NativeGame.record("FacebookController.postOnWallWithDialogFinish", errorMsg, errorCode, errorTag, errorForUser, response, cppPointer);
    }

    @Implementation
    protected void sendAppRequestFinish(String errorMsg, int errorCode, String errorTag, boolean errorForUser, String response, long cppPointer) {
        NativeGame.record("FacebookController.sendAppRequestFinish", errorMsg, errorCode, errorTag, errorForUser, response, cppPointer);
    }

    @Implementation
    protected void queryGraphFinish(String errorMsg, int errorCode, String errorTag, boolean errorForUser, String response, long cppPointer) {
        NativeGame.record("FacebookController.queryGraphFinish", errorMsg, errorCode, errorTag, errorForUser, response, cppPointer);
    }
}
