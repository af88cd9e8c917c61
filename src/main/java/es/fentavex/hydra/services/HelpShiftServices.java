/*
 * Gives native code static calls for a support and FAQ service and forwards them to a bridge that
 * load() sets reflectively. Until a real bridge is loaded, or when loading fails, the inner no-op
 * bridge answers: install returns false, the display and metadata calls do nothing, and getTagsKey
 * returns an empty string.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.HelpShiftServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.Map;

/**
 * Loads the Help Shift services bridge and exposes its available
 * methods to the native counterpart to call through JNI.
 */
public class HelpShiftServices {

    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformHelpShiftServices";
    private static HelpShiftServicesBridge mHelpShiftServicesBridge = new EmptyHelpShiftServicesBridge();

    protected static ServiceBridge load() {
        // The current bridge is the fallback, so the field is never null after this assignment.
        mHelpShiftServicesBridge = HydraServices.loadService(EXT_CLASS, mHelpShiftServicesBridge);
        return mHelpShiftServicesBridge;
    }

    /**
     * The extras map is passed by reference. Whether it is read or kept is up to the bridge.
     */
    public static boolean install(String apiKey, String domain, String appID, Map<String, String> extras) {
        return mHelpShiftServicesBridge.install(apiKey, domain, appID, extras);
    }

    /**
     * Key, value, map and tags go to the bridge together in one call. The no-op bridge discards
     * all of them.
     */
    public static void setMetadataBlock(String key, String value, Map<String, String> metaData, String[] extraTags) {
        mHelpShiftServicesBridge.setMetadataBlock(key, value, metaData, extraTags);
    }

    public static void showFAQs() {
        mHelpShiftServicesBridge.showFAQs();
    }

    public static void showConversations() {
        mHelpShiftServicesBridge.showConversations();
    }

    public static String getTagsKey() {
        return mHelpShiftServicesBridge.getTagsKey();
    }

    /**
     * Returning false from install tells callers nothing was set up, while the void methods give
     * no signal at all.
     */
    private static class EmptyHelpShiftServicesBridge extends HelpShiftServicesBridge {
        @Override
        public boolean install(String apiKey, String domain, String appId, Map<String, String> extras) {
            return false;
        }

        @Override
        public void setMetadataBlock(String blockKey, String blockValue, Map<String, String> metaData, String[] extraTags) {
            // Do nothing
        }

        @Override
        public void showFAQs() {
            // Do nothing
        }

        @Override
        public void showConversations() {
            // Do nothing
        }

        @Override
        public String getTagsKey() { return ""; }
    }
}
