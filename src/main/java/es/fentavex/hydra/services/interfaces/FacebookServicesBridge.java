/*
 * Abstract service bridge for Facebook: whether it is available, and which app id it uses.
 */
package es.fentavex.hydra.services.interfaces;

/**
 * Facebook bridge contract: availability and the app id.
 */
public abstract class FacebookServicesBridge extends ServiceBridge {
    public abstract boolean isFacebookAvailable();
    public abstract void setAppId(String appId);
}
