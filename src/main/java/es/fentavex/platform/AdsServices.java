/*
 * Static facade over an AdsServicesBridge for tracker setup and event tracking. init creates the
 * TrackerConfig from the activity and platform info; setupActiveTrackers and setupInfo write into
 * that config; activate hands the config to the bridge and marks the service active. Each
 * trackEvent method wraps its argument in an event object and passes it on. init must therefore
 * run first, and the setup calls come before activate.
 */
package es.fentavex.platform;

import android.app.Activity;
import android.content.Context;

import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEventInstall;
import es.fentavex.platform.ad.events.TrackEventLaunch;
import es.fentavex.platform.ad.events.TrackEventLevelUp;
import es.fentavex.platform.ad.events.TrackEventPurchase;
import es.fentavex.platform.ad.events.TrackEventSignup;
import es.fentavex.platform.ad.events.TrackEventTutorial;
import es.fentavex.platform.bridges.AdsServicesBridge;
import es.fentavex.platform.exceptions.AdsServicesException;

public class AdsServices {
	private static AdsServicesBridge mAdsServices;
	private static TrackerConfig config;
	/**
	 * Becomes true only after the bridge's activate returns, so an activate that throws leaves it
	 * false.
	 */
	private static boolean activated = false;

	public static void init(Activity activity, AdsServicesBridge adsServices, PlatformInfo platform){
		mAdsServices = adsServices;
		config = new TrackerConfig(activity, platform);
	}

	public static AdsInfo getAdvertisingInfo(Context context) throws AdsServicesException {
		return mAdsServices.getAdvertisingInfo(context);
	}
	
	/**
	 * Throws IllegalStateException once activate has completed.
	 */
	private static void checkUnactiveOrFail(){
		if(activated){
			throw new IllegalStateException("AdsServices are already activated. All configuration must be set before call AdsServices::activate()");
		}
	}
	
	public static void setupActiveTrackers(int flags) {
		config.setActivationFlags(flags);
	}
	
	/**
	 * Stores the native pointer and both user ids in the shared config, replacing any earlier
	 * values.
	 */
	public static void setupInfo(long bridgePtr, String userID, String thirdPartyUserID) {
		config.setBridgePtr(bridgePtr);
		config.setUserId(userID);
		config.setPlayerId(thirdPartyUserID);
	}

	/**
	 * Entry point into native code carrying a referral id, the id of the reporting tracker and the
	 * native pointer.
	 */
	public static native void onReferalAcquired(String referalId, long trackerId, long bridgePtr);

	public static void activate(int activeTrackers) {
		mAdsServices.activate(config, activeTrackers);
		activated = true;
	}
	
	public static void trackEventInstall(boolean newInstall){
		mAdsServices.trackEvent(new TrackEventInstall(newInstall));
	}
	
	public static void trackEventLevelUp(int level){
		mAdsServices.trackEvent(new TrackEventLevelUp(level));
	}
	
	public static void trackEventPurchase(float value){
		mAdsServices.trackEvent(new TrackEventPurchase(value));
	}
	
	public static void trackEventTutorial(){
		mAdsServices.trackEvent(new TrackEventTutorial());
	}
	
	public static void trackEventSignUp(boolean withFB){
		mAdsServices.trackEvent(new TrackEventSignup(withFB));
	}
	
	public static void trackEventLaunch(){
		mAdsServices.trackEvent(new TrackEventLaunch());
	}
}
