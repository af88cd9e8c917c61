/*
 * Wraps the TrialPay manager for an offer wall: initService sets the user ID as the active sid and
 * registers the touchpoint under its name and key, and openOfferWall opens that touchpoint by
 * name. The video methods are no-ops.
 */
package es.fentavex.android.adproviders;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.trialpay.android.base.TrialpayManager;

public class TrialPayAdProvider implements AdProviderInterface {

	private static final String TAG = "TrialPayAdProvider";
	private Activity mActivity;
	private static final String TOUCHPOINT_KEY = "YOUR_TRIALPAY_TOUCHPOINT_KEY";
	private static final String TOUCHPOINT_NAME = "Dragon City - Offer Wall - Android - Gems"; 

	@Override
	public void initService(Activity activity, String userID) {
		Log.i(TAG, "initService -> Start");
		mActivity = activity;
		TrialpayManager trialPayManager = TrialpayManager.getInstance(activity);
		// set the active sid/uid
		trialPayManager.setSid(userID);
		// register the VC
		trialPayManager.registerVic(TOUCHPOINT_NAME, TOUCHPOINT_KEY);
		
	}

	@Override
	public void preloadVideoAd() {}

	@Override
	public void playVideoAd() {}

	@Override
	public boolean isVideoAdAvailable() 
	{
		// Always false, so callers never try to play video through this provider.
		return false;
	}

	@Override
	public void openOfferWall() 
	{
		// open VC
		TrialpayManager.getInstance(mActivity).open(TOUCHPOINT_NAME);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {}

	@Override
	public void onRestart() {}

	@Override
	public void onDestroy() {}

}
