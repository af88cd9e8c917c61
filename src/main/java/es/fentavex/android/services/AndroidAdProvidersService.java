package es.fentavex.android.services;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import es.fentavex.android.adproviders.AdProviderInterface;
import es.fentavex.android.adproviders.SponsorPayAdProvider;
import es.fentavex.android.adproviders.TapJoyAdProvider;
import es.fentavex.android.adproviders.TrialPayAdProvider;
import es.fentavex.android.adproviders.UltraAdProvider;
import es.fentavex.platform.bridges.AdProvidersServicesBridge;

/**
 * Picks one provider for video ads and one for the offer wall by service id. When both ids match,
 * one instance serves both and lifecycle calls reach it once.
 */
public class AndroidAdProvidersService extends AdProvidersServicesBridge{
	
	private final static String TAG = "AndroidAdProvidersService";												// Log Tag name

	private String 	mUserID;				
	private Activity mActivity;																					// The main activity
	private AdProviderInterface videoAdProvider = null;								// Ad Provider to play video ads
	private AdProviderInterface offerWallProvider = null;							// Ad Provider to open offer wall
	private String mVideoAdProviderType = "";																				// Video Ad provider type.
	private String mOfferWallProviderType = "";																			// Offer wall provider type.
	
	// Init Video AD service
	public void initVideoAdService(String adServiceID, Activity activity, String userID){
			
		// Update activity and user ID
		mActivity = activity;
		mUserID = userID;
				
		//Select Ad Provider to play video ads
		if(adServiceID.equalsIgnoreCase(mOfferWallProviderType)){
			
			// offerWallProvider may be null here, and then preloadVideoAd does nothing.
			mVideoAdProviderType = adServiceID;
			videoAdProvider = offerWallProvider;
			preloadVideoAd();
			return;
			
		}else if(adServiceID.equalsIgnoreCase("sponsor_pay")){
		
			Log.i(TAG, "initVideoAdService --> Loading SPONSOR PAY");
			videoAdProvider = new SponsorPayAdProvider();
			
		} else if(adServiceID.equalsIgnoreCase("ultra")){
			
			Log.e(TAG, "initVideoAdService --> Loading ULTRA");
			videoAdProvider = new UltraAdProvider();
		
		} else {
			
			// An unknown id keeps the previous provider and its id.
			Log.e(TAG, "initVideoAdService --> Unknown video ads service");
			return;
		}
		// The id is stored once its provider is chosen, so initOfferWallService can reuse this
		// provider when its id matches.
		mVideoAdProviderType = adServiceID;
		
		// Init the provider in the UI thread
		mActivity.runOnUiThread(new Runnable() {
			
			// Preload follows init in the same runnable, so it never runs before initService.
			public void run() {
					
					videoAdProvider.initService(mActivity, mUserID);
					videoAdProvider.preloadVideoAd();
			}	
			
		});
	}
	
	//! Preload video ad
	public void preloadVideoAd(){
	
		// Calls made before a provider is chosen are ignored.
		if(videoAdProvider != null)
		{
			mActivity.runOnUiThread(new Runnable() {
			
				public void run() {
					
					videoAdProvider.preloadVideoAd();
				}	
			});
		}
	}
	
	// Play video ad
	public void playVideoAd (){
	
		if(isVideoAdAvailable()){
		
			// This runs on the calling thread, unlike init and preload.
			videoAdProvider.playVideoAd();
		
		} else {
	
			Log.w(TAG, "playVideoAd() --> No available ads");
		}
	}
	
	// Check if any video ad is available
	public boolean isVideoAdAvailable(){
		
		if(videoAdProvider == null){
			
			return false;								
		} else{
			
			return videoAdProvider.isVideoAdAvailable();
		}
	}
	
	// Method called from onActivityResult to manage callbacks 
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	
		// Route callbacks to video ad provider if exists
		if(videoAdProvider != null){
			
			videoAdProvider.onActivityResult(requestCode, resultCode, data);
		}
		
		// Route callbacks to offer wall provider if exists
		if(offerWallProvider != null & offerWallProvider != videoAdProvider){
		
			offerWallProvider.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// Init Offer Wall service
	public void initOfferWallService(String adServiceID, Activity activity, final String userID){
		
		// Update activity
		mActivity = activity;
		
		//Select Ad Provider to open offer wall
		if(adServiceID.equalsIgnoreCase(mVideoAdProviderType)){
			
			mOfferWallProviderType = adServiceID;
			offerWallProvider = videoAdProvider;
			return;
			
		}else if(adServiceID.equalsIgnoreCase("sponsor_pay"))
		{
			Log.i(TAG, "initOfferWallService --> Loading SPONSOR PAY");
			offerWallProvider = new SponsorPayAdProvider();
			
			// Init the provider in the UI thread
			mActivity.runOnUiThread(new Runnable() {
				
				public void run() {
						
						// userID is final so this runnable can capture it.
						offerWallProvider.initService(mActivity, userID);
				}	
				
			});
			
		} else if(adServiceID.equalsIgnoreCase("ultra")){
			
			Log.i(TAG, "initOfferWallService --> Loading ULTRA");
			offerWallProvider = new UltraAdProvider();
			// Init the provider in the UI thread
			mActivity.runOnUiThread(new Runnable() {
				
				public void run() {
						
						offerWallProvider.initService(mActivity, userID);
				}	
				
			});
		} else if(adServiceID.equalsIgnoreCase("trial_pay")){
			Log.i(TAG, "initOfferWallService --> Loading TRIAL PAY");
			offerWallProvider = new TrialPayAdProvider();
			
			// Trial pay and tapjoy are initialized directly on the calling thread, not through
			// runOnUiThread.
			offerWallProvider.initService(activity, userID);
		} else if(adServiceID.equalsIgnoreCase("tapjoy")){
			Log.i(TAG, "initOfferWallService --> Loading TAPJOY");
			offerWallProvider = new TapJoyAdProvider();
			
			offerWallProvider.initService(activity, userID);
		} else {
			
			// An unknown id keeps any earlier offerWallProvider and its id.
			Log.e(TAG, "initOfferWallService --> Unknown offer wall service");
			return;
		}
		mOfferWallProviderType = adServiceID;
	}
	
	// Open offer wall service
	public void openOfferWall(){
		
		// Route command to offer wall provider if exists
		if(offerWallProvider != null){
			
			offerWallProvider.openOfferWall();
		}	
	}
	
	// Method called from onResume to manage activity life cycle
	public void onResume(){
		
		// Route command to video ad provider if exists
		if(videoAdProvider != null){
			
			videoAdProvider.onResume();
		}
		
		// Route command to offer wall provider if exists
		if(offerWallProvider != null & offerWallProvider != videoAdProvider){
		
			offerWallProvider.onResume();
		}
	}
	
	// Method called from onPause to manage activity life cycle
	public void onPause(){
		
		// Route command to video ad provider if exists
		if(videoAdProvider != null){
			
			videoAdProvider.onPause();
		}
		
		// Route command to offer wall provider if exists
		if(offerWallProvider != null & offerWallProvider != videoAdProvider){
		
			offerWallProvider.onPause();
		}
			
	}
	
	// Method called from onStop to manage activity life cycle
	public void onStop(){
	
		// Route command to video ad provider if exists
		if(videoAdProvider != null){
			
			videoAdProvider.onStop();
		}
		
		// Route command to offer wall provider if exists
		if(offerWallProvider != null & offerWallProvider != videoAdProvider){
		
			offerWallProvider.onStop();
		}
	}
	
	// Method called from onRestart to manage activity life cycle
	public void onRestart(){
		
		// Route command to video ad provider if exists
		if(videoAdProvider != null){
			
			videoAdProvider.onRestart();
		}
		
		// Route command to offer wall provider if exists
		if(offerWallProvider != null & offerWallProvider != videoAdProvider){
		
			offerWallProvider.onRestart();
		}
		
	}
	
	// Method called from onDestroy to manage activity life cycle
	public void onDestroy(){
	
		// Route command to video ad provider if exists
		if(videoAdProvider != null){
			
			videoAdProvider.onDestroy();
		}
		
		// Route command to offer wall provider if exists
		if(offerWallProvider != null & offerWallProvider != videoAdProvider){
		
			offerWallProvider.onDestroy();
		}
	}
}
