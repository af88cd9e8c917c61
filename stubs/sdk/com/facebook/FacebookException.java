package com.facebook;

/** Stand-in for the Facebook SDK 3.x base exception. */
public class FacebookException extends RuntimeException {
    /**
     * Only the message constructor exists here; the Facebook SDK's class can also be built with no
     * arguments or with a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
