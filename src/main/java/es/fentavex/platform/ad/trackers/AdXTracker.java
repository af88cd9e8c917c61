/*
 * Forwards tracked events to the AdX SDK and reports AdX referrals back to the native bridge.
 * activate stores the config, copies its bridge pointer into a static field and registers a
 * referral callback. trackEvent then maps each event type onto AdXConnect calls using the config's
 * activity, so activate must run first. Install and launch are each sent at most once per
 * instance, guarded by flags, and the install call is delayed on a worker thread before running on
 * the UI thread. The static referalAcquired lets callers without an instance report a referral
 * with the stored pointer.
 */
package es.fentavex.platform.ad.trackers;

import android.util.Log;

import com.AdX.tag.AdXConnect;

import es.fentavex.platform.AdsServices;
import es.fentavex.platform.ad.AdsTracker;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEvent;

public class AdXTracker extends AdsTracker
{
    private final static String TAG = "AdXTracker";
    
    private static final int INSTALL_DELAY = 1000;
    
    private static final int ADX_ACTIVE_FLAG = 1;
    
    /**
     * Static so referalAcquired, which has no instance, can pass the pointer; each activate
     * overwrites it, so the last activated config wins.
     */
    private static long pointer; // native bridge pointer from the tracker config
    
    private boolean isInstallTracked = false;
    private boolean isLaunchTracked = false;
    
    private TrackerConfig config;

    public AdXTracker()
    {

    }

    @Override
    public boolean activate(TrackerConfig config)
    {
        this.config = config;
        pointer = config.getBridgePtr();
        
        Log.i(TAG, "AdxTracker init");
        
        // Handle for referral
        AdXConnect.setCallback(new Runnable()
        {
            public void run()
            {
                Log.w(TAG, "Callback recived for referal");
                // Asks AdX for the referral string with the stored activity; null means none was
                // available and nothing is reported.
                String referalsString = AdXConnect.getAdXReferral(AdXTracker.this.config.getActivity(), 1);
                if (referalsString != null)
                {
                    Log.i(TAG, "referalsAcquired [" + referalsString + "]");
                    // Passes the referral with flag 1 and the bridge pointer stored at activation.
                    AdsServices.onReferalAcquired(referalsString, ADX_ACTIVE_FLAG, AdXTracker.pointer);                        
                } 
                else 
                {
                    Log.w(TAG, "Failed to get referal information");
                }
            }
        });        
        
        // Returns true at once, so activateTracker marks AdX active without waiting for the
        // referral callback.
        return true;
    }
    
    @Override
    public void trackEvent(TrackEvent event)
    {
        switch (event.getType())
        {
            case INSTALL: 
                if (!this.isInstallTracked) 
                {
                    boolean isNewInstall = event.isNewInstall(); 
                    Log.i(TAG, "Tracking install (first install: "+ (event.isNewInstall()? "true":"false")+")");
                    Thread thread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            try 
                            {
                                // Waits INSTALL_DELAY, 1000 ms, before connecting; an interrupt
                                // just cuts the wait short.
                                Thread.sleep(INSTALL_DELAY);
                            } 
                            catch (InterruptedException e) 
                            {
                            }
                            
                            // Hands the connect call to the activity's UI thread, since this
                            // worker thread only provides the delay.
                            config.getActivity().runOnUiThread(new Runnable() {
                                public void run() 
                                {
                                    // The second argument is the negation of isNewInstall: a first
                                    // install passes false, an update passes true.
                                    AdXConnect.getAdXConnectInstance(config.getActivity(), !isNewInstall, 0);
                                }
                            });
                        };
                    };
                    thread.start();
                    // Set before the delay, so a second install event within it reports nothing.
                    isInstallTracked = true;
                }
                break;
    
            case LAUNCH: 
                // Launch is sent once per tracker instance; later launch events are dropped.
                if (!this.isLaunchTracked)  
                {
                    Log.i(TAG, "Tracking launch");
                    AdXConnect.getAdXConnectEventInstance(config.getActivity(),
                            "Launch",  
                            "",      
                            "",           
                            "");      
                    
                    isLaunchTracked = true;
                }
                break;
                
            case SIGNUP:
            {
                Log.i(TAG, "Tracking sign up: " + event.getWithFB());
                // generic sign up
                AdXConnect.getAdXConnectEventInstance(config.getActivity(),
                        event.getName(), 
                        "",      
                        "",          
                        "");     
                
                // with or without FB
                String adxEventName = event.getName();
                // The second event names the variant: signup becomes signupfb or signupnotfb, so
                // each sign-up sends two events.
                if (event.getWithFB())
                {
                    adxEventName += "fb";    
                }
                else 
                {
                    adxEventName += "notfb";
                }
                
                AdXConnect.getAdXConnectEventInstance(config.getActivity(),
                        adxEventName, 
                        "",     
                        "",          
                        "");     
                break;
            }
    
            case LEVELUP:
            {
                // Only levels 3, 7, 10 and 20 are tracked
                int level = event.getLevel();
                // The name is the event name plus the level, e.g. level 10 gives levelup10; it is
                // built for every level but sent only for the four listed.
                String adxLevelName = event.getName() + event.getLevel();
                
                if (level == 3
                        || level == 7
                        || level == 10
                        || level == 20) 
                {
                    Log.i(TAG, "Tracking level up: " + adxLevelName);
                    AdXConnect.getAdXConnectEventInstance(config.getActivity(),
                            adxLevelName, 
                            "",     
                            "",           
                            "");     
                }
                break;
            }
            
            case TUTORIAL: 
                Log.i(TAG, "Tracking  complete tutorial");
                AdXConnect.getAdXConnectEventInstance(config.getActivity(),
                        event.getName(), 
                        "",  
                        "",  
                        "");     
                break;
                
            case PURCHASE: 
                Log.i(TAG, "Tracking  buy: " + event.getRevenue());
                // Revenue goes as its Float.toString text with USD, e.g. 4.99f sends "4.99".
                AdXConnect.getAdXConnectEventInstance(config.getActivity(),
                        "Sale", 
                        Float.toString(event.getRevenue()),  
                        "USD",  
                        "");     
                break;
        }
        
    }
    
    /**
     * Static path for a referral obtained elsewhere; uses the pointer from the last activate,
     * which stays 0 if none has run.
     */
    public static void referalAcquired(String referalsString) {
        Log.i(TAG, "referalsAcquired [" + referalsString + "]");
        AdsServices.onReferalAcquired(referalsString, ADX_ACTIVE_FLAG, pointer);    
    }

    @Override
    public int getTrackerId()
    {
        return ADX_ACTIVE_FLAG;
    }
}
