/*
 * Keeps one static bridge that begins as the inner no-op implementation and is swapped by load()
 * for an instance of the extension class when reflection can build one. setAppId forwards to
 * whichever bridge is current at call time, so calls made before load() reach the no-op version.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.FacebookServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * Loads the Facebook Services bridge and exposes its available
 * methods to native counterpart to call through JNI.
 */
public class FacebookServices {

    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformFacebookServices";
    private static FacebookServicesBridge mFacebookServicesBridge = new EmptyFacebookServicesBridge();

    protected static ServiceBridge load ()
    {
        // Passing the current bridge as the default means a failed load keeps the previous bridge
        // instead of leaving the field null.
        mFacebookServicesBridge = HydraServices.loadService(EXT_CLASS, mFacebookServicesBridge);
        return mFacebookServicesBridge;
    }

    public static void setAppId(String appId) {
        mFacebookServicesBridge.setAppId(appId);
    }

    private static class EmptyFacebookServicesBridge extends FacebookServicesBridge {
        @Override
        public boolean isFacebookAvailable() {
            return false;
        }

        @Override
        public void setAppId(String appId) {
            // Do nothing
        }
    }
}
