package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.PolljoyServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * Loads the Polljoy Services bridge and exposes its available
 * methods to native counterpart to call through JNI.
 * It also holds all the native methods to call C++ functions.
 */
public class PolljoyServices {
    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformPolljoyServices";
    /**
     * No-op default, so the wrappers work before load() or without the platform class.
     */
    private static PolljoyServicesBridge mPolljoyServicesBridge = new EmptyPolljoyServicesBridge();

    protected static ServiceBridge load() {
        mPolljoyServicesBridge = HydraServices.loadService(EXT_CLASS, mPolljoyServicesBridge);
        return mPolljoyServicesBridge;
    }
    
    /**
     * Returns the bridge's result. The fallback returns false.
     */
    public static boolean init(long objRef) {
        return mPolljoyServicesBridge.init(objRef);
    }
    
    public static void startSession(String key) {
        mPolljoyServicesBridge.startSession(key);
    }
    
    public static void showPoll() {
        mPolljoyServicesBridge.showPoll();
    }
    
    /* Native methods, called from Java */
    public static native void onAction (int campaignId, int event, final long objRef);
    
    /**
     * Fallback: init reports false and nothing calls the native onAction.
     */
    private static class EmptyPolljoyServicesBridge extends PolljoyServicesBridge {
        @Override
        public boolean init(long objRef) {
            return false;
        }
        
        @Override
        public void startSession(String key) {
            // Do nothing
        }
        
        @Override
        public void showPoll() {
            // Do nothing
        }
    }
}
