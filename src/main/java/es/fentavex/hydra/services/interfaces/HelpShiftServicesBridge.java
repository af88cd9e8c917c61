/*
 * Abstract bridge: install from a key, domain, id and config map, set metadata and tags, show FAQs
 * or conversations, and return a tags key.
 */
package es.fentavex.hydra.services.interfaces;

import java.util.Map;

public abstract class HelpShiftServicesBridge extends ServiceBridge {
    public abstract boolean install(String key, String domain, String id, Map<String, String> config);
    public abstract void setMetadataBlock(String platformId, String internalId, Map<String, String> metadata, String[] sdkTags);
    public abstract void showFAQs();
    public abstract void showConversations();
    public abstract String getTagsKey();
}
