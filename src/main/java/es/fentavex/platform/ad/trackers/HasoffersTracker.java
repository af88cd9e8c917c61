/*
 * Sends tutorial, purchase and install or update events to MobileAppTracker. activate reads the
 * advertiser id and key from manifest metadata and builds the tracker only when both are set,
 * returning whether it did. trackEvent then needs that tracker, so it relies on a successful
 * activate. Launch, sign-up and level-up events are ignored.
 */
package es.fentavex.platform.ad.trackers;

import android.os.Bundle;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;

import es.fentavex.platform.ad.AdsTracker;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEvent;

public class HasoffersTracker extends AdsTracker
{

    // Constants
    private final static String TAG = "HasoffersTracker";
        
    private final static String ACTION_TUTORIAL = "Tutorial";
    private final static String ACTION_PURCHASE = "purchase";
    private static final String PURCHASE_UNIT = "USD";
    
    /**
     * False turns off debug mode and also disables duplicate tracking, since both setters take
     * this flag.
     */
    private final static boolean TEST_MODE = false;
    
    // Tracker ID
    private final static int HASOFFERS_ACTIVE_FLAG = 4;
    
    // Metadata fields
    private static final String METADATA_ADVERTISER_ID = "HASOFFERS_ADVERTISER_ID";
    private static final String METADATA_ADVERTISER_KEY = "HASOFFERS_ADVERTISER_KEY";
    
    // General variables
    private MobileAppTracker mobileAppTracker;

    public HasoffersTracker()
    {

    }
    @Override 
    public boolean activate(TrackerConfig config)
    {
        boolean activated = false;
        
        // Get metadata
        Bundle metadata = config.getMetadata();
        // Read as an int, so a missing entry yields 0 and counts as unconfigured.
        int advertiserID = metadata.getInt(METADATA_ADVERTISER_ID);
        String advertiserKey = metadata.getString(METADATA_ADVERTISER_KEY);
        
        if (advertiserID != 0 && advertiserKey != null && !advertiserKey.isEmpty())
        {
            // The numeric id is passed as its decimal string, e.g. 12345 becomes "12345".
            mobileAppTracker = new MobileAppTracker(config.getActivity(), String.valueOf(advertiserID), advertiserKey);
            mobileAppTracker.setUserId(config.getUserId());
          
            // The package name comes from PlatformInfo rather than from the activity's own
            // package.
            mobileAppTracker.setPackageName(config.getPlatformInfo().getAdsPackageName());
            
            mobileAppTracker.setDebugMode(TEST_MODE);
            mobileAppTracker.setAllowDuplicates(TEST_MODE);
            
            activated = true;
        }
        else
        {
            Log.e(TAG,"Configuration error. Tracker parameters must be configured in AndroidManifest.xml");
        }
        
        return activated;
    }

    @Override
    public void trackEvent(TrackEvent event)
    {
        switch (event.getType())
        {
            case TUTORIAL: 
                mobileAppTracker.trackAction(ACTION_TUTORIAL); 
                break;
                
            case PURCHASE: 
                // Revenue goes as a float amount in USD under the action name purchase.
                mobileAppTracker.trackAction(ACTION_PURCHASE, event.getRevenue(), PURCHASE_UNIT);
                break;
        
            case INSTALL: 
                // A first install calls trackInstall; any other install event is reported as an
                // update.
                if (event.isNewInstall())
                {
                    mobileAppTracker.trackInstall();
                }
                else 
                {   
                    mobileAppTracker.trackUpdate();
                }
                break;      
        }
       
    }

    @Override
    public int getTrackerId()
    {
        return HASOFFERS_ACTIVE_FLAG;
    }
}
