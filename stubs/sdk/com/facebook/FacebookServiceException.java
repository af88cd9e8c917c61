package com.facebook;

/** Stand-in for the Facebook SDK 3.x exception carrying the server's error. */
public class FacebookServiceException extends FacebookException {
    private final FacebookRequestError error;

    public FacebookServiceException(FacebookRequestError error) {
        super(error.getErrorMessage());
        this.error = error;
    }

    public FacebookRequestError getRequestError() {
        return error;
    }
}
