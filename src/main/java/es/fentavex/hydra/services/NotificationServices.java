package es.fentavex.hydra.services;

import android.view.View;

import es.fentavex.hydra.services.interfaces.NotificationServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * Loads the Notification Services bridge and exposes its available
 * methods to native counterpart to call through JNI.
 * It also holds all the native methods to call C++ functions.
 */

public class NotificationServices {

    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformNotificationServices";
    /**
     * No-op default, so openInbox and registration checks work before load() or without the
     * platform class.
     */
    private static NotificationServicesBridge mNotificationServices = new EmptyNotificationServicesBridge();

    /**
     * The bridge reports the registration result through this interface.
     */
    public interface OnRegisterNotificationInterface {
        public void onRegister(final String result);
    }

    protected static ServiceBridge load() {
        mNotificationServices = HydraServices.loadService(EXT_CLASS, mNotificationServices);
        return mNotificationServices;
    }

    public static void openInbox(View view) {
        mNotificationServices.openInbox(view);
    }

    /* Native methods, called from Java */
    public native static void onRegister(long objRef, String registerId);
    /**
     * The listener captures objRef, so the registration id reaches native code tagged with the
     * caller's object. With the fallback bridge the listener is discarded and onRegister never
     * fires.
     */
    public static void checkRegisterNotificationId(final long objRef) {
        mNotificationServices.setOnRegisterNotificationInterface(new OnRegisterNotificationInterface() {
            @Override
            public void onRegister(final String result) {
                NotificationServices.onRegister(objRef, result);
            }
        });
    }

    /**
     * Fallback: the inbox does nothing and the listener is ignored.
     */
    private static class EmptyNotificationServicesBridge extends NotificationServicesBridge {
        @Override
        public void openInbox(View view) {
            // Do nothing
        }

        @Override
        public void setOnRegisterNotificationInterface(OnRegisterNotificationInterface callback) {
            // Do nothing
        }

    }
}
