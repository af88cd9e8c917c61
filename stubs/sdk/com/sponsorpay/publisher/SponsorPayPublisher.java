package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import java.util.HashMap;

/**
 * Stand-in for the SponsorPay SDK's publisher calls (the ad service is not rebuilt): a video request
 * is answered with offers or with none, as a test's or run's call to setOffersAvailable says (none
 * until then); the offers and the offer wall are SponsorPayActivity screens.
 */
public class SponsorPayPublisher {
    private static boolean offersAvailable;

    public static void setOffersAvailable(boolean available) {
        offersAvailable = available;
    }

    /** This stand-in shows no notifications. */
    public static void displayNotificationForSuccessfullCoinRequest(boolean display) {
    }

    /**
     * Answers at once; the currency listener is never called and onSPBrandEngageError never fires,
     * so no coins are reported.
     */
    public static void getIntentForMBEActivity(String credentialsToken, Activity activity, SPBrandEngageRequestListener listener,
            String currencyName, HashMap<String, String> customParams, SPCurrencyServerListener currencyListener) {
        if (offersAvailable) {
            listener.onSPBrandEngageOffersAvailable(new Intent(activity, SponsorPayActivity.class).putExtra(SponsorPayActivity.VIDEO, true));
        } else {
            listener.onSPBrandEngageOffersNotAvailable();
        }
    }

    public static Intent getIntentForOfferWallActivity(Activity activity, boolean shouldStayOpen, String currencyName, HashMap<String, String> customParams) {
        return new Intent(activity, SponsorPayActivity.class);
    }
}
