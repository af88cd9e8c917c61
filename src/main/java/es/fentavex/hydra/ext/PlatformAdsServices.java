/*
 * Bridges ads and attribution services to the rest of the app. onCreate keeps the Activity and
 * fetches the Google advertising id on a background thread. A registered listener gets that id
 * once it is known, whether it registered before or after the fetch finished. initAppsFlyer must
 * run after onCreate, because every AppsFlyerLib call passes the stored Activity. Until it has
 * run, the tracking methods do nothing. Install conversion data from AppsFlyerLib is passed to the
 * native onReferralAcquired.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import es.fentavex.hydra.services.AdsServices;
import es.fentavex.hydra.services.HydraServices;
import es.fentavex.hydra.services.interfaces.AdsServicesBridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlatformAdsServices extends AdsServicesBridge {


    static final String TAGAF = "AppsFlyer";

    private AdsServices.AdvertiserInfoRetrievedListener mInfoRetrievedListener;
    private String mAID = null;
	private boolean mAIDoptout = false;
	private boolean mIsInfoRetrieved = false;
	private Activity mActivity = null;
	private String mAppsFlyerDevKey = null;
	/**
	 * Set once by initAppsFlyer. The tracking methods check it to stay silent until the library is
	 * configured.
	 */
	private boolean mActive = false;
	private ListenerAppsFlyer listener = null;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;

		// AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread. If
		// it fails, the exception is dropped and mIsInfoRetrieved stays false, so no listener is
		// ever called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					setAdvertiserInfo(adInfo.getId(),adInfo.isLimitAdTrackingEnabled());
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {}
			}
		}).start();
	}

	/**
	 * Synchronized together with setAdvertiserInfoRetrievedListener, so a listener registered
	 * during the fetch is called exactly once, either here or there.
	 */
	private synchronized void setAdvertiserInfo(String AID, boolean AIDoptout){
		mAID = AID;
		mAIDoptout = AIDoptout;
		mIsInfoRetrieved = true;
		if (mInfoRetrievedListener != null) mInfoRetrievedListener.onInfoRetrieved(mAID,mAIDoptout);
	}

	@Override
	public synchronized void setAdvertiserInfoRetrievedListener(AdsServices.AdvertiserInfoRetrievedListener listener){
		mInfoRetrievedListener = listener;
		// Registering after the id has arrived calls the new listener at once with the cached
		// values.
		if (mIsInfoRetrieved) mInfoRetrievedListener.onInfoRetrieved(mAID,mAIDoptout);
	}

	@Override
	public String getAdvertisingId(){
		// Null until the background fetch completes.
		return mAID;
	}

	@Override
	public boolean isAIDOptout(){
		return mAIDoptout;
	}

	@Override
	public void initAppsFlyer(){
		// Guards against a second call re-registering the conversion listener. The dev key comes
		// from app metadata and defaults to "" when missing.
		if(!mActive){
			mAppsFlyerDevKey = HydraServices.getMetadataForKey("APPS_FLYER_DEV_KEY", "");
			listener = new ListenerAppsFlyer(this);
			mActive = true;
			AppsFlyerLib.setAppsFlyerKey(mAppsFlyerDevKey);
			AppsFlyerLib.registerConversionListener(mActivity, listener);
		}
	}

	@Override
	public void trackLaunch(Boolean install){

	}

	@Override
	public void trackInstall(String userProfileId){
		if (mActive) {
			AppsFlyerLib.setCustomerUserId(userProfileId);
			AppsFlyerLib.sendTracking(mActivity);
		}
	}

	@Override
	public void trackLevelUp(int level) {
		if (mActive) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// Sends the af_level_achieved event with the reached level under af_level.
			eventValue.put("af_level", level);
			AppsFlyerLib.trackEvent(mActivity, "af_level_achieved", eventValue);
		}
	}

	@Override
	public void trackLogin(boolean isFacebook){

	}

	@Override
	public void trackEndTutorial() {
		if (mActive) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_success", true);
			AppsFlyerLib.trackEvent(mActivity, "af_tutorial_completion", eventValue);
		}
	}

	@Override
	public void trackPurchase(float price, String currency, String idProduct) {
		if (mActive) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The purchase event carries product id, price and currency as separate values.
			eventValue.put("af_content_id", idProduct);
			eventValue.put("af_revenue", price);
			eventValue.put("af_currency", currency);
			AppsFlyerLib.trackEvent(mActivity, "af_purchase", eventValue);
		}
	}

	@Override
	public void trackEvent(String eventName,String eventValue){
		if (mActive) {
			AppsFlyerLib.sendTrackingWithEvent(mActivity, eventName, eventValue);
		}
	}

    @Override
    public void onReceive(Context context,Intent intent){
        // Each broadcast is forwarded to a new AppsFlyerLib instance.
        new AppsFlyerLib().onReceive(context,intent);
    }

    /**
     * Implemented in native code, and receives the attribution result in
     * onInstallConversionDataLoaded.
     */
    public static native void onReferralAcquired(boolean nonOrganic,String source,String campaign);

	/**
	 * Adapts AppsFlyerLib callbacks to the owning PlatformAdsServices. Failures are only logged.
	 */
	public class ListenerAppsFlyer implements AppsFlyerConversionListener {

		private PlatformAdsServices mservices = null;

		public ListenerAppsFlyer(PlatformAdsServices  services){
			mservices = services;
		}

		@Override
		public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			mservices.onInstallConversionDataLoaded(conversionData);
		}

		@Override
		public void onInstallConversionFailure(String errorMessage) {
			Log.e(TAGAF,errorMessage);
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> conversionData) {

		}

		@Override
		public void onAttributionFailure(String errorMessage) {
			Log.e(TAGAF,errorMessage);
		}
	}

	public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
		// Only an af_status of exactly "Non-organic" counts as a referral. Source and campaign may
		// then be null if those keys are missing. Any other status, including none, reports false
		// with empty strings.
		if("Non-organic".equals(conversionData.get("af_status"))) {
			String sourceID = conversionData.get("media_source");
			String campaign = conversionData.get("campaign");

			onReferralAcquired(true,sourceID,campaign);
		}else{
			onReferralAcquired(false,"","");
		}
	}

}
