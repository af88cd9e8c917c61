/*
 * Wraps Tapjoy for its offer wall only; the video methods are no-ops and isVideoAdAvailable always
 * returns false. initService asks Tapjoy to connect with this object as notifier. connectSuccess
 * then marks the provider ready and sets the stored user ID on the Tapjoy instance.
 */
package es.fentavex.android.adproviders;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.Hashtable;

public class TapJoyAdProvider implements AdProviderInterface, TapjoyConnectNotifier {

	private static final String TAG = "TapjoyAdProvider";
	
	private static String APP_ID = "YOUR_TAPJOY_APP_ID";
	private static String APP_SECRET_KEY = "YOUR_TAPJOY_APP_SECRET_KEY";
	
	/**
	 * Kept from initService because the user ID is set on the Tapjoy instance only later, in
	 * connectSuccess.
	 */
	private String mUserID;
	/**
	 * Set true only by connectSuccess; connectFail sets it false. Every Tapjoy instance call below
	 * checks it, because the connect result arrives through the notifier callbacks.
	 */
	private boolean mInitialized = false;

	@Override
	public void initService(Activity activity, String userID) {
		
		// save user ID to use it later
		mUserID = userID;
		
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// The user ID is also sent in the connect flags, and every flag value is passed as a
		// string.
		connectFlags.put("enable_logging", "true");
		connectFlags.put("user_id", userID);
		TapjoyConnect.requestTapjoyConnect(activity, APP_ID, APP_SECRET_KEY, connectFlags, this);
	}

	@Override
	public void preloadVideoAd() {}

	@Override
	public void playVideoAd() {}

	@Override
	public boolean isVideoAdAvailable() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void openOfferWall() {
		// Until connect succeeds, or after it fails, the call is dropped rather than queued.
		if(mInitialized)
		{
			// show offers
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}

	@Override
	public void onResume() {
		if(mInitialized)
		{
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
	}

	@Override
	public void onPause() {
		if(mInitialized)
		{
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}

	@Override
	public void onStop() {}

	@Override
	public void onRestart() {}

	@Override
	public void onDestroy() {}

	@Override
	public void connectSuccess() {
		Log.i(TAG, "Tapjoy connect call success.");
		mInitialized = true;
		TapjoyConnect.getTapjoyConnectInstance().setUserID(mUserID);
	}

	@Override
	public void connectFail() {
		Log.e(TAG, "Tapjoy connect call failed.");
		mInitialized = false;
	}

}
