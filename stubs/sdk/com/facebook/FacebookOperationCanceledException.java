package com.facebook;

/** Stand-in for the Facebook SDK 3.x exception a dialog the user cancelled ends with. */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
