/*
 * Declares video-ad and offer-wall operations plus the activity lifecycle and result callbacks an
 * ad provider receives.
 */
package es.fentavex.hydra.ext;

import android.content.Intent;

interface AdProviderInterface {

	public void playVideoAd();

	public void preloadVideoAd();

	public void openOfferWall();

	public boolean isVideoAdAvailable();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onActivityResult(int requestCode, int resultCode, Intent intent);

}
