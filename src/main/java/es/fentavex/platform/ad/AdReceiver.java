package es.fentavex.platform.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.AdX.tag.AdXAppTracker;
import com.mobileapptracker.Tracker;

import es.fentavex.hydra.services.AdsServices;

/**
 * Receives the install referrer broadcast. It stores the referrer for TrackerConfig to read at
 * start-up, then passes the same intent on to the HasOffers and AdX receivers and to the hydra
 * ads services (AppsFlyer).
 */
public class AdReceiver extends BroadcastReceiver
{
    public final static String KEY_REFERRER = "referrer";
        
    private final static String TAG = "AdReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Log.i(TAG, "Processing broadcast intent");
        // Handle for HasOffers
        String referrerString = intent.getExtras().getString(KEY_REFERRER);
        if (referrerString!=null) 
        {
            Log.i(TAG, "Referrer: "+referrerString);
            // The preferences file name and the key are both KEY_REFERRER. TrackerConfig reads
            // them with the same pair, so the two must change together.
            SharedPreferences prefs = context.getSharedPreferences(KEY_REFERRER, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(KEY_REFERRER, referrerString);
            prefsEditor.commit();            
        }
        
        // HasOffers broadcast is always forwarded
        Tracker trackerReceiver = new Tracker();
        trackerReceiver.onReceive(context, intent);
        
        // Handle for AdX
        AdXAppTracker adxReceiver = new AdXAppTracker();
        adxReceiver.onReceive(context, intent);

        // Handle for AppsFlyer, through the ads bridge
        AdsServices.onReceive(context, intent);
    }
}
