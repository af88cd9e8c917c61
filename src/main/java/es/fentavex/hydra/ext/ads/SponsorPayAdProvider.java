package es.fentavex.hydra.ext.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import es.fentavex.hydra.services.BBAdsProviderServices;

import java.util.HashMap;

/* The video has to be pre-loaded.
 * Pre-loading gives us an `Intent` which is stored in the mIntent var.
 * When the video is told to start we call "startActivityForResult" with that
 * mIntent var, and the result comes back through onActivityResult.
*/

class SponsorPayAdProvider implements AdProviderInterface,
                                      SPCurrencyServerListener,
                                      SPBrandEngageRequestListener
{
    private static final String TAG = SponsorPayAdProvider.class.getSimpleName();

    /**
     * The two request codes must differ so onActivityResult can tell a video result from an
     * offer-wall result.
     */
    private static final int MBE_REQUEST_CODE = 56789;
    private static final int OW_REQUEST_CODE = 56790;

    // Currency name used for SponsorPay requests
    private static final String kCurrencyName = "Gems";


    private Activity mActivity;
    private Intent mIntent = null;
    private static String credentialsToken;

    /**
     * Handed back unchanged in every call into BBAdsProviderServices.
     */
    private long mCppPointer;

    
    public void initService(Activity act, String userID, String appID, String securityToken, long ptr )
    {
        mActivity = act;
        mCppPointer = ptr;

        // Turns off SponsorPay's own reward notifications.
        SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
        SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);

        // The token is static and is needed by preloadVideoAd, so initService must run before any
        // preload.
        credentialsToken = SponsorPay.start( appID, userID, securityToken, mActivity);
    }

    public void preloadVideoAd()
    {
        // Cleared first so isVideoAdAvailable returns false until a listener callback answers this
        // request.
        mIntent = null;
        final HashMap<String, String> customParams = new HashMap<String, String>();
        customParams.put("pub0", "video_ad");
        // This object is passed as both the currency listener and the brand-engage request
        // listener, so the answer comes back through the callbacks below.
        SponsorPayPublisher.getIntentForMBEActivity(credentialsToken, mActivity, this, kCurrencyName, customParams, this);
    }
    
    public void playVideoAd()
    {
        // Without a preloaded intent this does nothing and no result is reported.
        if (mIntent != null)
        {
            mActivity.startActivityForResult(mIntent, MBE_REQUEST_CODE);
        }
    }

    public boolean isVideoAdAvailable()
    {
        return (mIntent != null);
    }

    @Override
    public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response)
    {
        Log.i(TAG, "We received - " + response.getDeltaOfCoins());
    }

    @Override
    public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
        // something went wrong. check string to see if something is wrong with your request.
        Log.e(TAG, "VCS Error received - " + response.getErrorMessage());
    }


    @Override
    public void onSPBrandEngageError(final String errorMessage)
    {
        Log.e(TAG,"onSPBrandEngageError --> " + errorMessage);
        mIntent = null;
    }

    @Override
    public void onSPBrandEngageOffersAvailable(final Intent intent)
    {
        mIntent = intent;
        // The native side is told the preload finished both when offers exist and when none do; it
        // checks isVideoAdAvailable to tell which.
        BBAdsProviderServices.onPreloadVideoResponse(mCppPointer);
    }

    @Override
    public void onSPBrandEngageOffersNotAvailable()
    {
        Log.i(TAG, "onSPBrandEngageOffersNotAvailable()");
        mIntent = null;
        BBAdsProviderServices.onPreloadVideoResponse(mCppPointer);
    }



    // EVENTS HANDLERS
    /// @brief Handles the results of the video and offer wall activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // it's a bit of a weird case, the onActivityResult will get called in OfferWalls and Video Ads.

        AdStatus adStatus = AdStatus.CloseAborted;
        AdType adType = AdType.OfferWall;

        switch (requestCode)
        {
            case OW_REQUEST_CODE:
                adType = AdType.OfferWall;
                adStatus = AdStatus.CloseFinished;
                Log.i(TAG, "Offer wall finished");
                break;
            case MBE_REQUEST_CODE:

                adType = AdType.VideoAd;
                // If data is null, the status stays CloseAborted, and mIntent is still cleared
                // below, so a new preload is needed.
                if (data != null) // the returned data may be null
                {
                    final String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");
                    Log.i(TAG, "MBE finished with status - " + engagementStatus);
                    if (engagementStatus.equalsIgnoreCase("CLOSE_FINISHED")) {
                            adStatus = AdStatus.CloseFinished;
                    } else if (engagementStatus.equalsIgnoreCase("ERROR")) {
                        adStatus = AdStatus.Error;
                    } else {
                        adStatus = AdStatus.CloseAborted;
                    }

                }
                // reset mIntent, a new video has to be preloaded
                mIntent = null;
                break;
            // Any other request code still reports OfferWall with CloseAborted, from the defaults
            // set above.
            default:
                break;
        }
        BBAdsProviderServices.providerCallback(adType.getCode(), adStatus.getCode(), mCppPointer);
    }


    public void onResume(){}
    public void onPause(){}
    public void onStop(){}
    public void onRestart(){}
    public void onDestroy(){}

    public void openOfferWall()
    {
        Boolean shouldStayOpen = false;
        Intent i = SponsorPayPublisher.getIntentForOfferWallActivity(mActivity, shouldStayOpen, kCurrencyName, null);
        mActivity.startActivityForResult(i, OW_REQUEST_CODE);
    }
}
