package es.fentavex.android.adproviders;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ultra.sdk.UltraManager;

import java.util.List;

/**
 * Wraps SupersonicAds and AdColony providers. It plays video from whichever provider the Ultra
 * manager asks for and reports back whether it started.
 */
public class UltraAdProvider implements AdProviderInterface, UltraManager.UltraOfferWallListener, UltraManager.UltraCPVListener {

	private static final String ADCOLONY = "AdColony";
	private static final String SUPERSONIC_ADS = "SupersonicAds";
	private static final String APPLIFIER = "Applifier";
	private final static String TAG = "UltraAdsProvider";
    private final String applicationKey = "YOUR_SUPERSONICADS_APPLICATION_KEY";
    
    /**
     * Null until getOfferWallProviders delivers a non-empty list. While null, the equalsIgnoreCase
     * checks all fail and openOfferWall logs an unknown provider.
     */
    private String selectedProvider;
    
    
    private Activity mActivity;
    private String mUserID;
    
    private SuperSonicAdsAdProvider ssaProvider;
    private AdColonyAdProvider colonyProvider;
    
	public UltraAdProvider() {	}

	@Override
	public void initService(Activity activity, String userID) {
		// initialize Ultra manager
		UltraManager.initUltra(activity, applicationKey, userID);
		// load Ultra CPV order
		UltraManager.loadUltraCPVOrder(activity, applicationKey, userID);
		// load Ultra OWA order
		UltraManager.loadUltraOfferWallOrder(activity, applicationKey, userID, this);
		
		mActivity = activity;
		mUserID = userID;
		
		// Both child providers use the same activity and user. Every lifecycle call below is
		// forwarded to both.
		ssaProvider = new SuperSonicAdsAdProvider();
		ssaProvider.initService(mActivity, mUserID);
		
		colonyProvider = new AdColonyAdProvider();
		colonyProvider.initService(mActivity, mUserID);
		
	}

	@Override
	public void preloadVideoAd() {
		ssaProvider.preloadVideoAd();
		colonyProvider.preloadVideoAd();
	}

	@Override
	public void playVideoAd() {
		// The manager answers by calling one of the startUltraCPV methods below.
		UltraManager.startUltraCPV(mActivity, this);
	}

	@Override
	public boolean isVideoAdAvailable() {
		// Always true; whether a video can actually play is decided later, in the startUltraCPV
		// callbacks.
		return true;
	}

	@Override
	public void openOfferWall() 
	{
		if(ADCOLONY.equalsIgnoreCase(selectedProvider))
		{
			colonyProvider.openOfferWall();
			UltraManager.reportUltraOfferWallImpression(mActivity, selectedProvider);
		}
		else if(SUPERSONIC_ADS.equalsIgnoreCase(selectedProvider))
		{
			ssaProvider.openOfferWall();
			UltraManager.reportUltraOfferWallImpression(mActivity, selectedProvider);
		}
		else if(APPLIFIER.equalsIgnoreCase(selectedProvider))
		{
			// Applifier has no local provider here, so only the impression is reported.
			UltraManager.reportUltraOfferWallImpression(mActivity, selectedProvider);
		}
		else
		{
			Log.e(TAG, "Unkown offer wall provider");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onResume() {
		ssaProvider.onResume();
		colonyProvider.onResume();
	}

	@Override
	public void onPause() {
		ssaProvider.onPause();
		colonyProvider.onPause();
	}

	@Override
	public void onStop() {
		ssaProvider.onStop();
		colonyProvider.onStop();
	}

	@Override
	public void onRestart() {
		ssaProvider.onRestart();
		colonyProvider.onRestart();
	}

	@Override
	public void onDestroy() {
		ssaProvider.onDestroy();
		colonyProvider.onDestroy();
	}

	// gets executed when the Ultra manager receives the providers for the offer wall
	@Override
	public void getOfferWallProviders(List<String> providers) {
		if(providers.size() > 0)
		{
			// Only the first provider is used. An empty list keeps the previous choice.
			selectedProvider =  providers.get(0);
		}
	}

	// gets executed when the Ultra manager wants to play an AD from Aarki
	@Override
	public void startUltraCPVAarki() {
		// Providers with no local implementation always report that they did not start.
		UltraManager.reportProviderDidStartUltraCPV(false);
	}

	// gets executed when the Ultra manager wants to play a video from AdColony
	@Override
	public void startUltraCPVAdColony() {
		// check if there are offers, and play the first offer if any
		if(colonyProvider.isVideoAdAvailable())
		{
			// Availability is checked first, so playVideoAd only runs with a ready AdColony ad.
			colonyProvider.playVideoAd();
			// True is reported once show has been requested, not after the video ends.
			UltraManager.reportProviderDidStartUltraCPV(true);
		}
		else
		{
			UltraManager.reportProviderDidStartUltraCPV(false);
		}
	}

	@Override
	public void startUltraCPVFlurry() {
		UltraManager.reportProviderDidStartUltraCPV(false);
	}

	// gets executed when the Ultra manager wants to play a video from Supersonic
	@Override
	public void startUltraCPVSSA() {
		// check if there are offers, and play the first offer if any
		if(ssaProvider.isVideoAdAvailable())
		{
			// Availability is checked first because playVideoAd silently does nothing while no ads
			// are available.
			ssaProvider.playVideoAd();
			UltraManager.reportProviderDidStartUltraCPV(true);
		}
		else
		{
			UltraManager.reportProviderDidStartUltraCPV(false);
		}
	}

	@Override
	public void startUltraCPVSponsorPay() {
		UltraManager.reportProviderDidStartUltraCPV(false);
	}

	@Override
	public void startUltraCPVTapJoy() {
		UltraManager.reportProviderDidStartUltraCPV(false);
	}

	@Override
	public void startUltraCPVTrialPay() {
		UltraManager.reportProviderDidStartUltraCPV(false);
	}

	@Override
	public void startUltraCPVVungle() {
		UltraManager.reportProviderDidStartUltraCPV(false);
	}

	@Override
	public void ultraNoMoreCPVOffers() {
		
	}

	

}
