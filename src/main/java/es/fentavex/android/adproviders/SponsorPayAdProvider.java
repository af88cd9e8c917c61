/*
 * Wraps the SponsorPay SDK for rewarded video and an offer wall. initService starts the SDK and
 * keeps its credentials token. preloadVideoAd asks for a video intent, which the brand-engage
 * callback stores in mIntent. playVideoAd launches that intent for a result, and onActivityResult
 * reports a finished view to the bridge and requests the next intent. initService must run before
 * any other call, since the others use mActivity and the token.
 */
package es.fentavex.android.adproviders;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import es.fentavex.platform.bridges.AdProvidersServicesBridge;

import java.util.HashMap;

public class SponsorPayAdProvider implements AdProviderInterface, SPBrandEngageRequestListener, SPCurrencyServerListener {

	private static final String AD_PROVIDER = "SponsorPay";
	private static final String TAG = "SponsorPayAdProvider";
	/**
	 * The two request codes differ so onActivityResult can tell the video screen from the offer
	 * wall; the host activity has to forward its results here.
	 */
	private static final int MBE_REQUEST_CODE = 56789;
	private static final int OW_REQUEST_CODE = 56790;
	/**
	 * Static, so the token from the latest initService is shared by every instance.
	 */
	private static String credentialsToken;
	private Activity mActivity;
	private Intent mIntent = null;

	@Override
	public void initService(Activity activity, String userID) {
		mActivity = activity;
		credentialsToken = SponsorPay.start(
				"YOUR_SPONSORPAY_APP_ID", 
				userID, 
				"YOUR_SPONSORPAY_SECURITY_TOKEN",
				mActivity);
		SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
		
		// init applovin
		AppLovinSdk.initializeSdk(activity);
	}

	@Override
	public void preloadVideoAd() 
	{		
		// Cleared first so isVideoAdAvailable reports false until onSPBrandEngageOffersAvailable
		// delivers a new intent; if no offer or an error comes back, it stays null.
		mIntent = null;
		HashMap<String, String> customParams = new HashMap<String, String>();
		customParams.put("pub0", "video_ad");
		SponsorPayPublisher.getIntentForMBEActivity(credentialsToken, mActivity, this, "Gems", customParams, this);
	}

	@Override
	public void playVideoAd() {
		// With no intent yet this does nothing. The intent is kept after launch, so availability
		// stays true until the next preload clears it.
		if(mIntent != null)
		{
		    mActivity.startActivityForResult(mIntent, MBE_REQUEST_CODE);
		}
	}

	@Override
	public boolean isVideoAdAvailable() {
		return mIntent != null;
	}

	/**
	 * Only logs the coin delta; no reward is granted from here.
	 */
	@Override
	public void onSPCurrencyDeltaReceived(
			SPCurrencyServerSuccesfulResponse response) {
		// User has been rewarded with the number of Virtual Currency given
		// by response.getDeltaOfCoins()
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
	}


	@Override
	public void onSPBrandEngageOffersNotAvailable() {
		Log.i(TAG, "onSPBrandEngageOffersNotAvailable()");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
			case MBE_REQUEST_CODE:
				if(data != null)
				{
					Log.i(TAG, "MBE finished with status - " + data.getStringExtra("ENGAGEMENT_STATUS")); 
				}
				// MBE finished --> inform the bridge
				{
					// Only CLOSE_FINISHED counts as a watched video. A fresh offer is then
					// requested whatever came back.
					if(data != null && "CLOSE_FINISHED".equalsIgnoreCase(data.getStringExtra("ENGAGEMENT_STATUS")))
					{
						// The match ignores case, so a status of "close_finished" counts too; null
						// data or any other status skips this call.
						AdProvidersServicesBridge.onVideoFinished(AD_PROVIDER);
					}
					preloadVideoAd();
				}
				break;
			
			case OW_REQUEST_CODE:
			{
				Log.i(TAG, "Offer wall finished");
				break;
			}
			default:
				break;
		}
	}
	
	
	@Override
	public void openOfferWall() {
		// Uses the same "Gems" currency name as the video request; the result of this screen is
		// only logged in onActivityResult.
		Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(
		  mActivity, false, "Gems", null);
		mActivity.startActivityForResult(offerWallIntent, OW_REQUEST_CODE);
	}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {}

	@Override
	public void onRestart() {}

	@Override
	public void onDestroy() {}



}
