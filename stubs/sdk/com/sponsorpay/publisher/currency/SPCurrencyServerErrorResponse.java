package com.sponsorpay.publisher.currency;

/**
 * Stand-in for the SponsorPay SDK's currency server error.
 */
public interface SPCurrencyServerErrorResponse {
    String getErrorMessage();
}
