package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x server error: its code, message, the message meant for the
 * user (null when the user need not be told) and the category saying how to recover.
 */
public class FacebookRequestError {
    /**
     * Only three categories exist here; the Facebook SDK 3.x enum also has values such as
     * PERMISSION, SERVER and CLIENT.
     */
    public enum Category { AUTHENTICATION_RETRY, THROTTLING, OTHER }

    private final int errorCode;
    private final String errorMessage;
    private final String errorUserMessage;
    private final Category category;

    public FacebookRequestError(int errorCode, String errorMessage, String errorUserMessage, Category category) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
        this.category = category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }

    public boolean shouldNotifyUser() {
        return errorUserMessage != null;
    }

    public Category getCategory() {
        return category;
    }
}
