package com.sponsorpay.publisher.currency;

/**
 * Stand-in for the SponsorPay SDK's currency server answer: the coins earned since the last one.
 */
public interface SPCurrencyServerSuccessfulResponse {
    double getDeltaOfCoins();
}
