package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.AdsProviderServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

/**
 * A reference to the bridge for the services is extracted with
 * this class, it loads the class that we want to use
 * at initialization
 */
public class AdsProviderServices
{
	// Class name variable
	private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformAdsProviderServices";
	
	// Reference to the bridge
	private static AdsProviderServicesBridge mAdsProviderServicesBridge = new EmptyAdsProviderServicesBridge();

	//
	// BRIDGE
	//
	// Initialization of the bridge, called from HydraServices.init
	protected static ServiceBridge load() 
	{
		// The current bridge is passed alongside the class name. Whatever loadService returns
		// replaces the bridge for all later calls.
		mAdsProviderServicesBridge = HydraServices.loadService(EXT_CLASS, mAdsProviderServicesBridge);
		return mAdsProviderServicesBridge;
	}		
	
	//This method initializes sponsorpay video provider 
	public static void initSponsorPayVideos(String userId, String appId, String securityToken)
	{
		// These static methods only forward to whichever bridge is current. With the empty bridge
		// they do nothing.
		mAdsProviderServicesBridge.initSponsorPayVideos(userId, appId, securityToken);
	}
	
	//This method initializes sponsorpay offer wall provider 
	public static void initSponsorPayOfferWall(String userId, String appId, String securityToken)
	{
		mAdsProviderServicesBridge.initSponsorPayOfferWall(userId, appId, securityToken);
	}
	
	//This method initializes adcolony video provider 
	public static void initAdColonyVideos(String appId, String zoneID)
	{
		mAdsProviderServicesBridge.initAdColonyVideos(appId, zoneID);
	}
	
	//This method initializes adcolony offer wall provider 
	public static void initAdColonyOfferWall(String appId, String zoneID)
	{
		mAdsProviderServicesBridge.initAdColonyOfferWall(appId, zoneID);
	}
	
	//This method initializes trialpay ad provider 
	public static void initTrialPayAdProviderVideos(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey)
	{
		mAdsProviderServicesBridge.initTrialPayAdProviderVideos(userID, videosTouchPoint, videosTouchPointKey, offerWallTouchPoint, offerWallTouchPointKey);
	}
	
	//This method initializes trialpay ad provider 
	public static void initTrialPayAdProviderOfferWall(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey)
	{
		mAdsProviderServicesBridge.initTrialPayAdProviderOfferWall(userID, videosTouchPoint, videosTouchPointKey, offerWallTouchPoint, offerWallTouchPointKey);
	}	
	
	public static void preloadVideoAd()
	{
		mAdsProviderServicesBridge.preloadVideoAd();
	}
	
	public static void playVideoAd()
	{
		mAdsProviderServicesBridge.playVideoAd();
	}
	
	public static boolean isVideoAdAvailable()
	{
		// Always false while the empty bridge is in place.
		return mAdsProviderServicesBridge.isVideoAdAvailable();
	}
	
	public static void openOfferWall()
	{
		mAdsProviderServicesBridge.openOfferWall();
	}
	
	/**
	 * Implemented in the native layer; these report ad events back to it.
	 */
	public static native void onPreloadVideoResponse();
	public static native void onVideoFinished(String videoID);

	//
	// EMPTY BRIDGE
	//
	private static class EmptyAdsProviderServicesBridge extends AdsProviderServicesBridge
	{
		@Override
		public void initSponsorPayVideos(String userId, String appId, String securityToken) {}
		
		@Override
		public void initSponsorPayOfferWall(String userId, String appId, String securityToken) {}
		
		@Override
		public void initAdColonyVideos(String appId, String zoneID) {}
		
		@Override
		public void initAdColonyOfferWall(String appId, String zoneID) {}
		
		@Override
		public void initTrialPayAdProviderVideos(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey) {}
		
		@Override
		public void initTrialPayAdProviderOfferWall(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey) {}
		
		@Override
		public void preloadVideoAd(){}
		
		@Override
		public void playVideoAd(){}
		
		@Override
		public boolean isVideoAdAvailable(){ return false;}
		
		@Override
		public void openOfferWall(){}
	}
}
