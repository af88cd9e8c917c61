/*
 * Abstract poll bridge: init binds a native object reference and reports whether it succeeded,
 * sessions then start by key, and showPoll displays a poll.
 */
package es.fentavex.hydra.services.interfaces;

/**
 * Poll bridge contract: init for a native object, a session per key, and showing a poll.
 */
public abstract class PolljoyServicesBridge extends ServiceBridge {
    public abstract boolean init(long objRef);
    public abstract void startSession(String key);
    public abstract void showPoll();
}
