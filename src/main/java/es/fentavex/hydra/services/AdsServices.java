package es.fentavex.hydra.services;

import android.content.Context;
import android.content.Intent;

import es.fentavex.hydra.services.interfaces.AdsServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * A reference to the bridge for the services is extracted with
 * this class, it loads the class that we want to use
 * at initialization
 */
public class AdsServices
{
	// Class name variable
	private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformAdsServices";
	
	// Reference to the bridge
	private static AdsServicesBridge mAdsServicesBridge = new EmptyAdsServicesBridge();
	
	//
	// BRIDGE
	//
	// Initialization of the bridge, called from HydraServices.init
	protected static ServiceBridge load() 
	{
		// The current bridge is passed alongside the class name, and the returned bridge replaces
		// it for all later calls. Until this runs, the empty bridge answers every call.
		mAdsServicesBridge = HydraServices.loadService(EXT_CLASS, mAdsServicesBridge);
		return mAdsServicesBridge;
	}
	
    	
	//
	// SERVICES
	//
	public static String getOriginId(long bridgePtr)
	{
		// Always returns an empty string. It ignores bridgePtr and never consults the bridge.
		return "";
	}	
	
	public static String getAdvertisingId()
	{
		// The empty bridge returns an empty id, with isAIDOptout false.
		return mAdsServicesBridge.getAdvertisingId();
	}
	
	public static boolean isAIDOptout()
	{
		return mAdsServicesBridge.isAIDOptout();
	}

	public static void setAdvertiserInfoRetrievedListener(AdvertiserInfoRetrievedListener listener) {
		mAdsServicesBridge.setAdvertiserInfoRetrievedListener(listener);
	}

	/**
     * Inits AppsFlyer Ads library
     */
	public static void initAppsFlyer()
	{
		mAdsServicesBridge.initAppsFlyer();
	}	

	/**
     * Tracks the install to AppsFlyer
     */
	public static void trackInstall(String idUser)
	{
		mAdsServicesBridge.trackInstall(idUser);
	}
	
	/**
     * Tracks the launch to AppsFlyer
     */
	public static void trackLaunch(Boolean install)
	{
		// Boxed Boolean, so the bridge may receive null.
		mAdsServicesBridge.trackLaunch(install);
	}
	
	/**
     * Tracks the level up to AppsFlyer
     */
	public static void trackLevelUp(int level)
	{
		mAdsServicesBridge.trackLevelUp(level);
	}

	/**
     * Tracks the login of the user
     */
	public static void trackLogin(boolean withFacebook)
	{
		mAdsServicesBridge.trackLogin(withFacebook);
	}

	/**
     * Tracks the tutorial completed of a new user
     */
	public static void trackEndTutorial()
	{
		mAdsServicesBridge.trackEndTutorial();
	}

	/**
     * Tracks a purchase to AppsFlyer
     */
	public static void trackPurchase(float revenue, String currency, String productId)
	{
		mAdsServicesBridge.trackPurchase(revenue, currency, productId);
	}

	/**
     * Tracks a custom event to AppsFlyer
     */
	public static void trackEvent(String event, String value)
	{
		mAdsServicesBridge.trackEvent(event, value);
	}
	
	/**
     * Forwards a received broadcast to the bridge
     */
	public static void onReceive(Context context, Intent intent)
	{
		mAdsServicesBridge.onReceive(context, intent);
	}

    //implemented in C++.
	public static native void onReferalAcquired(String app_name, long view_id, long clicked_time_in_seconds);
	/**
	 * Implemented in the native layer; used to report errors back to it.
	 */
	public static native void onServiceError(String message);

	//
	// EMPTY BRIDGE
	//
	private static class EmptyAdsServicesBridge extends AdsServicesBridge
	{

		/**
		 * The fallback before loading: empty advertising id, not opted out, and every tracking
		 * call ignored.
		 */
		public String getAdvertisingId() { return "";}
		public boolean isAIDOptout(){ return false;}
		public void setAdvertiserInfoRetrievedListener(AdvertiserInfoRetrievedListener listener) {};
	
		public void initAppsFlyer() {}
		public void trackInstall(String idUser) {}
		public void trackLevelUp(int level) {}
		public void trackLogin(boolean withFacebook) {}
		public void trackEndTutorial() {}
		public void trackPurchase(float revenue, String currency, String productId) {}	
		public void trackEvent(String event, String value) {}
		public void onReceive(Context context, Intent intent) {}
		public void trackLaunch(Boolean install) {}
	}
	
	/**
     * Callback interface to
     * retrieve google play advertising info
     */
	public interface AdvertiserInfoRetrievedListener
	{
		/**
		 * Receives the advertising id and whether the user opted out of ad tracking.
		 */
		public void onInfoRetrieved(String aid, boolean optOut);
	}
}
