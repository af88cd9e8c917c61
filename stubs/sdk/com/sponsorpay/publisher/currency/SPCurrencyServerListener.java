package com.sponsorpay.publisher.currency;

/**
 * Stand-in for the SponsorPay SDK's virtual currency server callbacks.
 */
public interface SPCurrencyServerListener {
    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);

    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
