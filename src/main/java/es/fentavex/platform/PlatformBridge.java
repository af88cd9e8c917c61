/*
 * Android implementation of PlatformAPI: the constructor wires every static service facade to its
 * Android bridge, and the activity lifecycle methods fan out to them. It also serves as
 * PlatformInfo, giving AppiraterServices and AdsServices its fixed platform name, ads package name
 * and store URL templates.
 */
package es.fentavex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.appoxee.Appoxee;
import com.appoxee.Inbox;

import es.fentavex.android.iap.AndroidIAP;
import es.fentavex.android.services.AndroidAdProvidersService;
import es.fentavex.android.services.AndroidAdsServices;
import es.fentavex.android.services.AppoxeeConfiguration;
import es.fentavex.android.services.GooglePlayServicesController;
import es.fentavex.platform.ad.trackers.AdXTracker;
import es.fentavex.platform.ad.trackers.ChartboostTracker;
import es.fentavex.platform.ad.trackers.HasoffersTracker;
import es.fentavex.platform.ad.trackers.NanigansTracker;
import es.fentavex.platform.ad.trackers.NoahTracker;

/**
 * Created reflectively by PlatformAPIBuilder.build, so the public PlatformBridge(PlatformAPIBuilder)
 * constructor must keep its signature.
 */
public class PlatformBridge extends PlatformAPI {

	private static final String ADS_PACKAGE_NAME = "es.fentavex.DragonCity";
	/**
	 * %s is filled with the package name by String.format in AppiraterServices.rateAction; the
	 * browser URL is the fallback when no app handles the market scheme.
	 */
	private static final String APPIRATER_MARKET_URL = "market://details?id=%s";
	private static final String APPIRATER_BROWSER_URL = "http://play.google.com/store/apps/details?id=%s";
	private static final String PLATFORM_ENVIRONMENT = "android";
	
	private Activity activity;
	private ChartboostTracker chartboost;
	private AppoxeeConfiguration appoxeeConfiguration;
	
	public PlatformBridge(PlatformAPIBuilder builder) {
		activity = builder.getActivity();
		PlatformAPIBuilder.AppoxeeData appoxeeData = builder.getAppoxeeData();
		if (appoxeeData != null) {
			// Without initAppoxee on the builder, appoxeeConfiguration stays null, and null is
			// what Appoxee.Setup receives.
			appoxeeConfiguration = new AppoxeeConfiguration(appoxeeData.getSdkKey(), appoxeeData.getSecretKey());
		}
		
		Appoxee.Setup(activity.getApplicationContext(), appoxeeConfiguration);
		GamesServices.init(new GooglePlayServicesController());
		IAPServices.init(new AndroidIAP(activity));
		// Passes this as the PlatformInfo that rateAction reads its URL templates from.
		AppiraterServices.init(this);
		AndroidAdsServices aas = new AndroidAdsServices();
		// Kept in a field because resume, stop and destroy forward to this tracker directly.
		chartboost = new ChartboostTracker();
		aas.addTracker(chartboost);
		aas.addTracker(new NanigansTracker());
		aas.addTracker(new HasoffersTracker());
		aas.addTracker(new AdXTracker());
		aas.addTracker(new NoahTracker());
		// All five trackers are added before AdsServices.init, which also receives this as
		// PlatformInfo.
		AdsServices.init(activity, aas, this);
		AdProvidersService.init(new AndroidAdProvidersService(), activity);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		GamesServices.onCreate(activity, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		if (chartboost != null) {
			chartboost.onStart();
		}
		// Appoxee start and stop follow resume and pause, while the tracker's start and stop
		// follow resume and the activity's stop.
		Appoxee.onStart();

		AdProvidersService.onResume();
	}

	@Override
	public void onPause() {
		Appoxee.onStop();

		AdProvidersService.onPause();
	}
	
	public void onRestart() {

		AdProvidersService.onRestart();
	}

	@Override
	public void onStop() {
		if (chartboost != null) {
			chartboost.onStop();
		}

		AdProvidersService.onStop();
	}

	@Override
	public void onDestroy() {
		if (chartboost != null) {
			chartboost.onDestroy();
		}

		AdProvidersService.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every result goes to all three services in this order, and none of them is filtered by
		// request code here.
		IAPServices.onActivityResult(requestCode, resultCode, data);
		GamesServices.onActivityResult(requestCode, resultCode, data);
		AdProvidersService.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void openInbox(View view) {
		Intent intent = new Intent(activity, Inbox.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing Inbox instance in the
		// task instead of stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	public String getPlatformName() {
		return PLATFORM_ENVIRONMENT;
	}

	@Override
	public String getAdsPackageName() {
		return ADS_PACKAGE_NAME;
	}

	@Override
	public String getAppiraterMarketUrl() {
		return APPIRATER_MARKET_URL;
	}

	@Override
	public String getAppiraterBrowserUrl() {
		return APPIRATER_BROWSER_URL;
	}

}
