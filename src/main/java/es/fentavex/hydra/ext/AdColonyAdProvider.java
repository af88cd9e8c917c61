/*
 * Wraps AdColony rewarded video. initService configures the SDK with the app's version, app ID and
 * zone. preloadVideoAd builds a V4VC ad for that zone, and the attempt-finished callback reports
 * shown ads to AdsProviderServices.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;

import es.fentavex.hydra.services.AdsProviderServices;

public class AdColonyAdProvider implements AdProviderInterface, AdColonyAdListener {

	private static final String AD_PROVIDER = "AdColony";
	private String AppID;
	private String ZoneID;
	private Activity mActivity;
	private AdColonyV4VCAd ad = null;

	public void initService(Activity activity, String appId, String zoneId) {
		AppID = appId;
		ZoneID = zoneId;
		// Fallback if the package lookup fails; otherwise it is replaced by the installed version
		// name.
		String version = "1.0";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// For version 2.1 this gives "version:2.1,store:google,skippable".
		String client_options = "version:"+version+","+
		        "store:google,"+
		        "skippable";
		AdColony.configure( activity, client_options, AppID, ZoneID);
		mActivity = activity;
	}

	@Override
	public void preloadVideoAd() {
		// The ad is created on the UI thread, so right after this call ad may still be null or the
		// previous one.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ad = new AdColonyV4VCAd(ZoneID)
	            .withListener(AdColonyAdProvider.this);
			}
		});
	}

	@Override
	public void playVideoAd() {
		if(ad != null)
		{
			ad.show();
		}
		// Always queues the next ad, even when nothing was shown.
		preloadVideoAd();

	}

	@Override
	public boolean isVideoAdAvailable() {
		if(ad != null)
		{
			return ad.isReady();
		}
		return false;
	}

	@Override
	public void openOfferWall() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onResume() {
		AdColony.resume(mActivity);
	}

	@Override
	public void onPause() {
		AdColony.pause();
	}

	@Override
	public void onStop() {}

	@Override
	public void onRestart() {}

	@Override
	public void onDestroy() {}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// Only an attempt where the ad was shown counts as a finished video.
		if(ad.shown())
		{
			AdsProviderServices.onVideoFinished(AD_PROVIDER);
		}
	}
	
	
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {}
}
