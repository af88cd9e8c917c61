/*
 * Sends the game's ad calls to at most two providers, one for video ads and one for the offer
 * wall. The game's init calls choose them, and each channel is named by a type string. When both
 * channels name the same type, they share one provider instance. Providers are initialised on the
 * UI thread. Lifecycle events and activity results go through forward, so a shared instance hears
 * each event only once. onCreate must run first, because every init and preload uses mActivity.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.hydra.services.interfaces.AdsProviderServicesBridge;

import java.util.function.Consumer;

/**
 * Picks one provider for video ads and one for the offer wall by the init call the game makes.
 * When both are the same provider, one instance serves both and every call reaches it once.
 */
public class PlatformAdsProviderServices extends AdsProviderServicesBridge {

	private static final String TAG = "PlatformAdsProviderServices";

	private Activity mActivity;
	private AdProviderInterface videoAdProvider = null;
	private AdProviderInterface offerWallProvider = null;
	/**
	 * These type strings are how select spots a shared provider. Empty means that channel has no
	 * provider yet.
	 */
	private String mVideoAdProviderType = "";
	private String mOfferWallProviderType = "";

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
	}

	@Override
	public void initSponsorPayVideos(String userId, String appId, String securityToken) {
		select(true, "sponsor_pay", new SponsorPayAdProvider(), provider -> provider.initService(mActivity, userId, appId, securityToken));
	}

	@Override
	public void initSponsorPayOfferWall(String userId, String appId, String securityToken) {
		select(false, "sponsor_pay", new SponsorPayAdProvider(), provider -> provider.initService(mActivity, userId, appId, securityToken));
	}

	@Override
	public void initAdColonyVideos(String appId, String zoneID) {
		select(true, "adcolony", new AdColonyAdProvider(), provider -> provider.initService(mActivity, appId, zoneID));
	}

	@Override
	public void initAdColonyOfferWall(String appId, String zoneID) {
		select(false, "adcolony", new AdColonyAdProvider(), provider -> provider.initService(mActivity, appId, zoneID));
	}

	@Override
	public void initTrialPayAdProviderVideos(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey) {
		// TrialPay gets the same arguments on both channels. The last flag tells it which channel
		// it is being set up for: false here, true for the offer wall.
		select(true, "trial_pay", new TrialPayAdProvider(), provider -> provider.initService(mActivity, userID, videosTouchPoint, videosTouchPointKey, offerWallTouchPoint, offerWallTouchPointKey, false));
	}

	@Override
	public void initTrialPayAdProviderOfferWall(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey) {
		select(false, "trial_pay", new TrialPayAdProvider(), provider -> provider.initService(mActivity, userID, videosTouchPoint, videosTouchPointKey, offerWallTouchPoint, offerWallTouchPointKey, true));
	}

	/**
	 * Takes the other channel's provider when it is of the same type (one instance serves both),
	 * else the new one, and initialises it for this channel on the UI thread, so a shared TrialPay
	 * instance registers both touchpoints; videos preload right after.
	 */
	@SuppressWarnings("unchecked")
	private <T extends AdProviderInterface> void select(boolean videos, String type, T provider, Consumer<T> init) {
		if (videos) {
			mVideoAdProviderType = type;
			// For example, if the offer wall was already given "adcolony" and videos now asks for
			// "adcolony", videos takes the offer wall's instance and the new AdColonyAdProvider is
			// dropped.
			videoAdProvider = type.equals(mOfferWallProviderType) ? offerWallProvider : provider;
		} else {
			mOfferWallProviderType = type;
			offerWallProvider = type.equals(mVideoAdProviderType) ? videoAdProvider : provider;
		}
		// The unchecked cast holds because each type string is always paired with the same
		// provider class.
		T chosen = (T) (videos ? videoAdProvider : offerWallProvider);
		Log.i(TAG, "Loading " + type + (videos ? " for videos" : " for the offer wall"));
		// The fields are set on the caller's thread, while the init and the first preload run
		// later on the UI thread.
		mActivity.runOnUiThread(() -> {
			init.accept(chosen);
			if (videos) {
				chosen.preloadVideoAd();
			}
		});
	}

	@Override
	public void preloadVideoAd() {
		// Calls made before a provider is chosen are ignored.
		if (videoAdProvider != null) {
			mActivity.runOnUiThread(videoAdProvider::preloadVideoAd);
		}
	}

	@Override
	public void playVideoAd() {
		if (isVideoAdAvailable()) {
			// Unlike preload, play and openOfferWall call the provider on the caller's thread.
			videoAdProvider.playVideoAd();
		} else {
			Log.w(TAG, "playVideoAd() --> No available ads");
		}
	}

	@Override
	public boolean isVideoAdAvailable() {
		// Without a video provider this is false, so playVideoAd only logs.
		return videoAdProvider != null && videoAdProvider.isVideoAdAvailable();
	}

	@Override
	public void openOfferWall() {
		if (offerWallProvider != null) {
			offerWallProvider.openOfferWall();
		}
	}

	// Hands the call to the chosen providers, each once.
	private void forward(Consumer<AdProviderInterface> call) {
		if (videoAdProvider != null) {
			call.accept(videoAdProvider);
		}
		// The identity check keeps a shared instance from getting the same call twice.
		if (offerWallProvider != null && offerWallProvider != videoAdProvider) {
			call.accept(offerWallProvider);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		forward(provider -> provider.onActivityResult(requestCode, resultCode, data));
	}

	// Providers are chosen after the first start, so a later start is the activity's restart.
	@Override
	public void onStart() {
		forward(AdProviderInterface::onRestart);
	}

	@Override
	public void onResume() {
		forward(AdProviderInterface::onResume);
	}

	@Override
	public void onPause() {
		forward(AdProviderInterface::onPause);
	}

	@Override
	public void onStop() {
		forward(AdProviderInterface::onStop);
	}

	@Override
	public void onDestroy() {
		forward(AdProviderInterface::onDestroy);
	}
}
