package es.fentavex.platform.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.platform.PlatformInfo;

/**
 * Settings handed to each tracker's activate(): the activity, manifest meta-data, the stored
 * referrer, and ids set by the caller.
 */
public class TrackerConfig
{

    private final static String TAG = "TrackerConfig";

    private static String DEFAULT_FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

    private String referrer;

    /**
     * This stays a placeholder until setFacebookAppId is called.
     */
    private String facebookAppId = DEFAULT_FB_APP_ID;

    private PlatformInfo platformInfo;
    
    private Activity activity;
    
    private Bundle metadata;

    private String userId;
    
    private String playerId;
    
    private boolean isMATInstalled;
    
    private int activationFlags;
    
    /**
     * AdXTracker hands this value back unchanged with each referral it reports to AdsServices.
     */
    private long bridgePtr;
    



    public TrackerConfig(Activity activity, PlatformInfo platInfo)
    {
        this.activity = activity;
        this.platformInfo = platInfo;
        
        // Getting metadata
        try
        {
            PackageManager pManager = activity.getPackageManager();
            ApplicationInfo appInfo = pManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Trackers read their keys from this Bundle.
            this.metadata = appInfo.metaData;
        } 
        catch (PackageManager.NameNotFoundException e)
        {
            // When the package can't be found, an empty Bundle stands in, so key lookups return
            // their defaults.
            this.metadata = new Bundle();
            Log.e(TAG, "Impossible to read application info");
        }
        
        // Get referrer
        SharedPreferences prefs = activity.getSharedPreferences(AdReceiver.KEY_REFERRER, Context.MODE_PRIVATE);
        // This is empty until AdReceiver has stored a referrer, so hasReferrer() stays false until
        // an install broadcast has been handled.
        referrer = prefs.getString(AdReceiver.KEY_REFERRER, "");
        Log.e("REF",referrer);
    }

    public Activity getActivity()
    {
        return this.activity;
    }

    public PlatformInfo getPlatformInfo()
    {
        return this.platformInfo;
    }
    
    /**
     * Returns the id of the user. This id is different than the player id.
     * @return the ID of the user.
     */
    public String getUserId()
    {
        return userId;
    }
  
    /**
     * Sets the user ID.
     * 
     * @param userIdParam User ID.
     */
    public void setUserId(String userIdParam)
    {
        userId = userIdParam;    
    }
    
    /**
     * Checks whether a player id has been assigned.
     * @return true if a player id has been assigned, false otherwise
     */
    public boolean hasPlayerId()
    {
        // An empty string counts as unassigned, the same as null.
        return playerId != null && !playerId.isEmpty();
    }
    
    /**
     * Returns the player ID as a string, or null if it has not been assigned.
     * 
     * @return Player id as a string or null
     */
    public String getPlayerId()
    {
        return playerId;
    }
  
    /**
     * Sets the player ID. 
     * 
     * @param playerIdParam Player ID.
     */
    public void setPlayerId(String playerIdParam)
    {
        playerId = playerIdParam;    
    }

    public boolean isMATInstalled()
    {
        return isMATInstalled;
    }


    public void setFacebookAppId(String facebookAppId)
    {
        this.facebookAppId = facebookAppId;
    }

    public String getFacebookAppId()
    {
        return facebookAppId;
    }

    public boolean hasReferrer()
    {
        // Both null and empty count as no referrer.
        return referrer != null && !referrer.isEmpty();
    }

    public String getReferrer()
    {
        return referrer;
    }

    public void setActivationFlags(int activationFlags)
    {
        this.activationFlags = activationFlags;
    }

    public int getActivationFlags()
    {
        return activationFlags;
    }

    public void setBridgePtr(long bridgePtr)
    {
        this.bridgePtr = bridgePtr;
    }

    public long getBridgePtr()
    {
        return bridgePtr;
    }
    
    public Bundle getMetadata(){
        return metadata;
    }
    
}
