/*
 * Routes game analytics events to up to three attribution back ends: the MobileAppTracker SDK, a
 * Nanigans tracker and the static AdsServices helpers. The single enum constant holds the shared
 * state. init must run first, because it stores the Activity and enables MobileAppTracker, and
 * setNanigansInfo reads that Activity. Each track method checks the enabled flags before touching
 * a tracker, while AdsServices calls are made unconditionally. trackInstall records the ids that
 * later Nanigans events and onResume depend on.
 */
package es.fentavex.hydra.ad;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import es.fentavex.hydra.services.AdsServices;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.trackers.NanigansTracker;

public enum AdHelper {
  instance;
  private static final String TAG              = "AdHelper";

  private static final boolean TEST_MODE_ACTIVE = false;

  private Activity             mActivity;

  private String               playerId         = null;
  /**
   * Stays null until trackInstall runs, and onResume skips session measurement while it is null.
   */
  private String               user_id          = null;

  private MobileAppTracker     mobileAppTracker = null;
  private NanigansTracker      adNanigans       = null;

  /**
   * Set by init and setNanigansInfo, these flags guard each tracker call in this class, so the
   * null tracker fields are never used before setup.
   */
  boolean _hasoffersEnabled = false;
  boolean _nanigansEnabled = false;
  
  public void init(Activity activity) {
    this.mActivity = activity;

    MobileAppTracker.init(mActivity, "YOUR_MAT_ADVERTISER_ID","YOUR_MAT_CONVERSION_KEY");

    mobileAppTracker = MobileAppTracker.getInstance();
    mobileAppTracker.setReferralSources(this.mActivity);
    _hasoffersEnabled = true;

        // The advertising id reaches the tracker whenever AdsServices reports it through this
        // listener.
        AdsServices.setAdvertiserInfoRetrievedListener(new AdsServices.AdvertiserInfoRetrievedListener(){
          public void onInfoRetrieved(String advertisingId, boolean isAIDOptout){
              mobileAppTracker.setGoogleAdvertisingId(advertisingId, isAIDOptout);
          }
        });
    mobileAppTracker.setAndroidId(Settings.Secure.getString(this.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
    TelephonyManager telephonyManager = (TelephonyManager) this.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    mobileAppTracker.setDeviceId(telephonyManager.getDeviceId());
    try {
      WifiManager wm = (WifiManager) this.mActivity.getSystemService(Context.WIFI_SERVICE);
      mobileAppTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
    }
    catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public void setNanigansInfo(String fappid) {
    _nanigansEnabled = true;
    // Uses the Activity stored by init, so calling this before init builds the config with a null
    // Activity.
    TrackerConfig config = new TrackerConfig(mActivity, null);
    config.setFacebookAppId(fappid);
    adNanigans = new NanigansTracker();
    adNanigans.activate(config);
  }
  
  public void enableAppsFlyer() {
	  AdsServices.initAppsFlyer();
  }

  public void trackInstall(String user_id, int mat_installed, String playerid, String AIDonly) {

    this.playerId = playerid;
    this.user_id = user_id;
    if (_hasoffersEnabled) {
      mobileAppTracker.setUserId(user_id);
      mobileAppTracker.measureSession();
    }
    // With Nanigans enabled, a null playerid throws here; an empty one skips Nanigans.
    // mat_installed 0 reports "install", any other value "visit".
    if(_nanigansEnabled && !playerid.isEmpty()){
        if (mat_installed==0) adNanigans.trackNanigansEvent(playerId, "install", "main", "");
        else adNanigans.trackNanigansEvent(playerId, "visit", "main", "");
    }
    
    AdsServices.trackInstall(playerid);
  }

  public void onResume() {
    // Resumes before trackInstall has set a user id measure no session.
    if ((_hasoffersEnabled) && (user_id != null)){
      mobileAppTracker.measureSession();
    }
  }

  public void trackLevelUp(int level) {
    if (_nanigansEnabled && level == 15) adNanigans.trackNanigansEvent(playerId, "user", "level15", "");
    // Only levels 3, 7, 10 and 20 reach AdsServices, and level 15 goes only to Nanigans.
    if (level==3 || level==7 || level==10 || level==20) {
    	AdsServices.trackLevelUp(level);
    }
  }

  public void trackLogin(boolean withFacebook) {
     AdsServices.trackLogin(withFacebook);
  }

  public void trackEndTutorial() {
    if (_hasoffersEnabled) mobileAppTracker.measureAction("Tutorial");
    if (_nanigansEnabled) adNanigans.trackNanigansEvent(playerId, "user", "tutorial", "");
    AdsServices.trackEndTutorial();
  }

  public void trackPurchase(float revenue, String currency, String productId) {
     if (_hasoffersEnabled){
         // Builds one "gems" item with quantity 1 and the purchase revenue in both price fields,
         // so a 4.99 purchase gives one item at 4.99.
         MATEventItem eventItem = new MATEventItem("gems", 1, revenue, revenue );
         mobileAppTracker.measureAction("purchase", eventItem, revenue, currency, null);
     
     }
     if (_nanigansEnabled) {
        // Nanigans receives the amount as text, and Float.toString turns 4.99f into "4.99".
        String revString = Float.toString(revenue);
        adNanigans.trackNanigansEvent(playerId, "purchase", "main", revString);
     }
     AdsServices.trackPurchase(revenue, currency, productId);
  }

  public void trackEvent(String eventName, String eventData) {
	// Only "launch" is handled. eventData "1" marks a new install and anything else a returning
	// launch, while other event names are ignored. A null eventName or eventData throws.
	if(eventName.equals("launch")){
		boolean newInstall = eventData.equals("1");
		AdsServices.trackLaunch(newInstall);
	}
  }
}
