/*
 * Starts a Chartboost session from manifest metadata and forwards the activity lifecycle to it.
 * activate only posts the setup to a Handler and returns false, so the tracker becomes active
 * later through setActive(true) once the app id and signature are found. trackEvent handles only
 * INSTALL, calling startSession; other types are ignored.
 */
package es.fentavex.platform.ad.trackers;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

import es.fentavex.platform.ad.AdsTracker;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEvent;

public class ChartboostTracker extends AdsTracker
{
    private final static String TAG = "ChartboostTracker";
    
    private static final String METADATA_APP_ID = "CHARTBOOST_APP_ID";
    private static final String METADATA_APP_SIGNATURE = "CHARTBOOST_APP_SIGNATURE";
    
    private final static int CHARTBOOST_ACTIVE_FLAG = 2;
    
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the tracker.
     */
    private final Handler handler = new Handler();    
    private Chartboost chartboost;
    
    private TrackerConfig config;
      
    @Override
    public boolean activate(TrackerConfig config)
    {
        this.config = config;
        
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Bundle metadata = ChartboostTracker.this.config.getMetadata();
                    String appID = metadata.getString(METADATA_APP_ID);
                    String appSignature = metadata.getString(METADATA_APP_SIGNATURE);
              
                    
                    // Both values must be present and non-empty; otherwise chartboost stays null
                    // and the tracker stays inactive.
                    if (appID!=null && !appID.isEmpty() && appSignature!=null && !appSignature.isEmpty())
                    {
                        // Obtain the shared instance
                        chartboost = Chartboost.sharedChartboost();
                        
                        // Activate chartboost
                        chartboost.onCreate(ChartboostTracker.this.config.getActivity(), appID, appSignature, null);
                        setActive(true);
                    }
                    else
                    {
                        Log.e(TAG,"Configuration error. Tracker parameters must be configured in AndroidManifest.xml");
                    }
                 }
                 catch (Exception e)
                 {
                     e.printStackTrace();
                 }
            }
        });
        
        // False makes activateTracker log a warning; the posted runnable sets the real state.
        return false;
    }


    @Override
    public int getTrackerId()
    {
        return CHARTBOOST_ACTIVE_FLAG;
    }

    @Override
    public void trackEvent(TrackEvent event)
    {
        switch (event.getType())
        {
            case INSTALL: 
                // Precondition: the posted setup has run and succeeded, since chartboost is only
                // assigned there.
                chartboost.startSession();
                break;        
        
        }
    }

    /**
     * Lifecycle hooks for the hosting activity; each is a no-op until setup has created
     * chartboost.
     */
    public void onStart()
    {
        if (chartboost!=null)
            chartboost.onStart(this.config.getActivity());
    }

    public void onStop()
    {
        if (chartboost!=null)
            chartboost.onStop(this.config.getActivity());
    }

    public void onDestroy()
    {
        if (chartboost!=null)
            chartboost.onDestroy(this.config.getActivity());
    }
}
