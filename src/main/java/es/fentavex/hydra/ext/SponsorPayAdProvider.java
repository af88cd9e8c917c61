/*
 * Adapts the SponsorPay SDK to AdProviderInterface. initService starts the SDK and keeps its
 * credentials token, which preloadVideoAd needs. The preload request names this object as
 * listener, and a non-null mIntent then means a video is ready. Playing launches that intent for a
 * result. onActivityResult reports a completed view to AdsProviderServices and always preloads the
 * next video. Lifecycle hooks do nothing.
 */
package es.fentavex.hydra.ext;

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

import es.fentavex.hydra.services.AdsProviderServices;

import java.util.HashMap;

class SponsorPayAdProvider implements AdProviderInterface, SPBrandEngageRequestListener, SPCurrencyServerListener {

    private static final String TAG = "SponsorPayAdProvider";
    
    /**
     * Distinct request codes let onActivityResult tell video results from offer-wall results.
     */
    private static final int MBE_REQUEST_CODE = 56789;
    private static final int OW_REQUEST_CODE = 56790;
    
    private static final String AD_PROVIDER = "SponsorPay";
    
    private Activity mActivity;
    
    private Intent mIntent = null;
    
    /**
     * Static, so it is shared by every instance and set only by initService.
     */
    private static String credentialsToken;
    
    public void initService(Activity activity, String userID, String appId, String securityToken){
        mActivity = activity;
        
        // Turns off the SDK's own reward notifications for coin requests and video rewards.
        SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
        SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
        
        credentialsToken = SponsorPay.start(appId, userID, securityToken, mActivity);
    }

    @Override
    public void preloadVideoAd() {   
        // Cleared first so isVideoAdAvailable is false until the SDK reports offers.
        mIntent = null;
        
        HashMap<String, String> customParams = new HashMap<String, String>() ;
        customParams.put("pub0", "video_ad");
        // This object is passed both as request listener and as currency listener; offers arrive
        // in onSPBrandEngageOffersAvailable.
        SponsorPayPublisher.getIntentForMBEActivity(credentialsToken, mActivity, this, "Gems", customParams, this);
        
    }

    @Override
    public void playVideoAd() {
        if (mIntent != null) {
            mActivity.startActivityForResult(mIntent, MBE_REQUEST_CODE);
        }
    }

    @Override
    public boolean isVideoAdAvailable() {
        return (mIntent != null);
    }
    
    @Override
    public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
        Log.i(TAG, "We received - " + response.getDeltaOfCoins());
    }

    @Override
    public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
        Log.e(TAG, "VCS Error received - " + response.getErrorMessage());
    }
    
    @Override
    public void onSPBrandEngageError(String errorMessage) {
        Log.e(TAG, "onSPBrandEngageError --> " + errorMessage);
    }
    
    @Override
    public void onSPBrandEngageOffersAvailable(Intent intent) {
        mIntent = intent;
        // Available and unavailable outcomes both call onPreloadVideoResponse, so the caller
        // learns which by checking isVideoAdAvailable.
        AdsProviderServices.onPreloadVideoResponse();
    }
    
    @Override
    public void onSPBrandEngageOffersNotAvailable() {
        Log.i(TAG, "onSPBrandEngageOffersNotAvailable()");
        AdsProviderServices.onPreloadVideoResponse();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        switch (requestCode) {
            case MBE_REQUEST_CODE: {
                    if (data != null) {
                        Log.i(TAG, "MBE finished with status - " + data.getStringExtra("ENGAGEMENT_STATUS"));
                        // Only the CLOSE_FINISHED status counts as a finished video; any other
                        // status just leads to the reload below.
                        if (data.getStringExtra("ENGAGEMENT_STATUS").equalsIgnoreCase("CLOSE_FINISHED")) {
                            AdsProviderServices.onVideoFinished(AD_PROVIDER);
                        }
                    }
                    // Runs whether or not data came back, replacing the intent that was just used.
                    preloadVideoAd();
                }
                break;
                
            case OW_REQUEST_CODE: {
                    Log.i(TAG, "Offer wall finished");
                }
                break;
                
            default:
                break;
        }
    }
        
    @Override
    public void openOfferWall() {
        Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mActivity, false, "Gems", null);
        // The offer wall's result is only logged in onActivityResult.
        mActivity.startActivityForResult(offerWallIntent, OW_REQUEST_CODE);
    }

    @Override
    public void onResume() {   
    }

    @Override
    public void onPause() {
    }
    
    @Override
    public void onStop() {
    }
    
    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }
}
