package com.sponsorpay.publisher.mbe;

/**
 * Stand-in for the SponsorPay SDK's video client; this stand-in shows no reward notifications.
 */
public enum SPBrandEngageClient {
    INSTANCE;

    public void setShowRewardsNotification(boolean show) {
    }
}
