/*
 * Static facade that forwards video-ad, offer-wall and activity lifecycle calls to one
 * AdProvidersServicesBridge set by init. The two service initializers also pass along the Activity
 * stored by init, so init must run before any other method.
 */
package es.fentavex.platform;

import android.app.Activity;
import android.content.Intent;

import es.fentavex.platform.bridges.AdProvidersServicesBridge;

public class AdProvidersService{

	private static AdProvidersServicesBridge mAdsProvider;
	private static Activity mActivity;

	/**
	 * Replaces any previously stored bridge and activity, and all later calls go to the new ones.
	 */
	public static void init(AdProvidersServicesBridge videoAds, Activity activity){
		mActivity = activity;
		mAdsProvider = videoAds;
	}

	public static void initVideoAdService(String serviceID,  String userID){
		mAdsProvider.initVideoAdService(serviceID, mActivity, userID);
	}

	public static void preloadVideoAd(){
		mAdsProvider.preloadVideoAd();
	}

	public static void playVideoAd(){
		mAdsProvider.playVideoAd();
	}

	public static boolean isVideoAdAvailable(){
		return mAdsProvider.isVideoAdAvailable();
	}

	public static void initOfferWallService(String serviceID,  String userID){
		mAdsProvider.initOfferWallService(serviceID, mActivity, userID);
	}

	public static void openOfferWall(){
		mAdsProvider.openOfferWall();		
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		mAdsProvider.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The lifecycle hooks from here down are forwarded one to one, and this class keeps no state
	 * of its own for them.
	 */
	public static void onResume() {
		mAdsProvider.onResume();
	}

	public static void onPause() {
		mAdsProvider.onPause();
	}

	public static void onStop() {
		mAdsProvider.onStop();

	}
	
	public static void onRestart() {
		mAdsProvider.onRestart();

	}

	public static void onDestroy() {
		mAdsProvider.onDestroy();
	}

}
