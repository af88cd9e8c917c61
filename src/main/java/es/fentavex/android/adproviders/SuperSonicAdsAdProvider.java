/*
 * Wraps the Supersonic Ads agent for video and an offer wall. initService gets the shared agent
 * and starts BrandConnect with this object as listener, and the listener callbacks then keep
 * adsAvailable, which guards playVideoAd. Lifecycle calls go to the agent while it exists;
 * onDestroy releases it and drops the reference, after which they do nothing.
 */
package es.fentavex.android.adproviders;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import es.fentavex.platform.bridges.AdProvidersServicesBridge;

import java.util.HashMap;
import java.util.Map;

public class SuperSonicAdsAdProvider implements AdProviderInterface, OnBrandConnectStateChangedListener {
	private final static String AD_PROVIDER = "SupersonicAds";
	
	private final static String TAG = "SuperSonicAdsAdProvider";
	private final String applicationKey = "YOUR_SUPERSONICADS_APPLICATION_KEY";
	
	private SupersonicAdsPublisherAgent mSupersonicAdsAgent = null;
	private Activity mActivity;
	private String mUserID;
	/**
	 * Set only by onInitSuccess and noMoreOffers; it starts false, so no video plays before
	 * BrandConnect reports campaigns.
	 */
	private boolean adsAvailable = false;
	
	public SuperSonicAdsAdProvider () {}
	
	@Override
	public void initService(Activity activity, String userID) {
		mSupersonicAdsAgent = SupersonicAdsPublisherAgent.getInstance(activity);
		mSupersonicAdsAgent.initializeBrandConnect(activity, applicationKey, userID, this, null);
		mActivity = activity;
		mUserID = userID;
	}

	/**
	 * Empty: availability here comes only from the BrandConnect callbacks, not from a preload
	 * request.
	 */
	@Override
	public void preloadVideoAd() {
		
	}

	@Override
	public void playVideoAd() {
		if(isVideoAdAvailable())
		{
			mSupersonicAdsAgent.showBrandConnect(mActivity);
		}
	}

	@Override
	public boolean isVideoAdAvailable() {
		return adsAvailable;
	}
	
	/**
	 * Needs initService first, since it uses the agent and the stored user ID without a null
	 * check.
	 */
	@Override
	public void openOfferWall() {
		Map<String, String> extraParameters = new HashMap<String, String>();
		extraParameters.put("custom_pow", "1"); 
		
		mSupersonicAdsAgent.showOfferWall(mActivity,applicationKey, mUserID, extraParameters);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void noMoreOffers() {
		adsAvailable = false;
	}

	/**
	 * Reports to the bridge for every finished ad whatever receivedCredits is, and leaves
	 * adsAvailable unchanged.
	 */
	@Override
	public void onAdFinished(String campaignName, int receivedCredits) {
		AdProvidersServicesBridge.onVideoFinished(AD_PROVIDER);
		Log.i(TAG, "Video finished: " + campaignName);
	}

	@Override
	public void onInitFail(String description) {
		Log.d(TAG, "Init failed: " + description);
	}

	@Override
	public void onInitSuccess(BrandConnectParameters campaigns) {
		// For example, 3 available ads sets the flag and 0 clears it.
		if(campaigns.getAvailableAds() > 0) {
			adsAvailable = true;}
		else {
			adsAvailable = false;
		}
	}

	@Override
	public void onResume() {
		if (mSupersonicAdsAgent != null) {
            mSupersonicAdsAgent.applictionResumed();
        }
	}

	@Override
	public void onPause() {
		if (mSupersonicAdsAgent != null) {
            mSupersonicAdsAgent.applictionPaused();
        }
	}

	@Override
	public void onStop() {
		if (mSupersonicAdsAgent != null) {
            mSupersonicAdsAgent.applictionStopped(mActivity);
        }

	}

	@Override
	public void onRestart() {
		// Restart is handled the same way as resume.
		if (mSupersonicAdsAgent != null) {
            mSupersonicAdsAgent.applictionResumed();
        }
	}

	@Override
	public void onDestroy() {
		if (mSupersonicAdsAgent != null) {
            mSupersonicAdsAgent.release();
            // Nulling the field makes the later lifecycle methods skip the released agent.
            mSupersonicAdsAgent = null;
        }
	}

}
