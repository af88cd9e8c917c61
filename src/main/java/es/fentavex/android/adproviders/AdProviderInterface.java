/*
 * Contract each ad network wrapper implements: initService sets it up with an activity and user
 * ID, then video and offer-wall calls follow, with activity results and lifecycle events passed
 * through.
 */
package es.fentavex.android.adproviders;

import android.app.Activity;
import android.content.Intent;

public interface AdProviderInterface {
	
	public void initService(Activity activity, String userID);
	
	public void preloadVideoAd();
	
	public void playVideoAd();
	
	public boolean isVideoAdAvailable();
	
	public void openOfferWall();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onResume();

	public void onPause();
	
	public void onStop();

	public void onRestart();

	public void onDestroy();
	
}
