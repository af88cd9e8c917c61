package es.fentavex.platform.ad;

import android.util.Log;

import es.fentavex.platform.ad.events.TrackEvent;

/**
 * Base class for one ad tracker. Each subclass returns its own id from getTrackerId(); the trackers
 * in ad/trackers use 1 (AdX), 2 (Chartboost), 4 (HasOffers), 8 (Nanigans) and 16 (Noah).
 */
public abstract class AdsTracker
{
    private final static String TAG = "AdsTracker";
    
    private boolean active = false;
    
    protected abstract boolean activate(TrackerConfig config);
    
    public abstract int getTrackerId();
    
    public abstract void trackEvent(TrackEvent event);
    
    public void activateTracker(TrackerConfig config)
    {
        // A false result only means the tracker is not active yet. A subclass may finish setup
        // later and call setActive(true).
        active = activate(config);
        if (!active)
        {
            Log.w(TAG, "Tracker "+ getTrackerId()+" couldn't be activated synchronously");
        }
    }
    
    public void setActive(boolean value)
    {
        this.active = value;
        Log.d(TAG, "tracker "+getTrackerId() + " set active ["+value+"]");
    }
    
    public boolean isActive()
    {
        return this.active;
    }
    
}
