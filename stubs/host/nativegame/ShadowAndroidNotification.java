package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of AndroidNotification: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.notification.AndroidNotification.class)
public class ShadowAndroidNotification {
    @Implementation
    protected void onWillPause(long cppPointer) {
        NativeGame.record("AndroidNotification.onWillPause", cppPointer);
    }

    @Implementation
    protected void onWillResume(long cppPointer) {
        NativeGame.record("AndroidNotification.onWillResume", cppPointer);
    }
}
