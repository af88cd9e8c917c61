package com.sponsorpay;

import android.app.Activity;

/**
 * Stand-in for the SponsorPay SDK's start call (the ad service is not rebuilt): it hands back the
 * token later publisher requests name the app and user by.
 */
public class SponsorPay {
    /**
     * Ignores securityToken and activity; contacts nothing.
     */
    public static String start(String appId, String userId, String securityToken, Activity activity) {
        return appId + "/" + userId;
    }
}
