package com.sponsorpay.publisher.mbe;

import android.content.Intent;

/**
 * Stand-in for the SponsorPay SDK's video request callbacks.
 */
public interface SPBrandEngageRequestListener {
    void onSPBrandEngageOffersAvailable(Intent intent);

    void onSPBrandEngageOffersNotAvailable();

    void onSPBrandEngageError(String errorMessage);
}
