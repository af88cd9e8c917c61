/*
 * Connects the Noah SDK with keys read from the config's metadata and forwards successful referral
 * commits to AdsServices. activate posts the connect to a static Handler and registers this object
 * as the connect and commit listener. onConnect re-runs activate on result 901, and onCommit posts
 * each successful commit's action id, together with the config's bridge pointer, to
 * referalAcquired. trackEvent ignores every event type.
 */
package es.fentavex.platform.ad.trackers;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import es.fentavex.platform.AdsServices;
import es.fentavex.platform.ad.AdsTracker;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEvent;

import jp.noahapps.sdk.Noah;

public class NoahTracker extends AdsTracker implements Noah.OnConnectedListener, Noah.OnCommittedListener {
    // =========================================================================
    // Constant
    // =========================================================================
    
	private static final String TAG = "NoahTracker";
    
    private static final String METADATA_CONSUMER_KEY = "NOAH_CONSUMER_KEY";

    private static final String METADATA_SECRET_KEY = "NOAH_SECRET_KEY";
    
    private static final String METADATA_ACTION_ID = "NOAH_ACTION_ID";
    
    /**
     * Returned by getTrackerId and passed to AdsServices with each referral.
     */
    private static final int NOAH_ACTIVE_FLAG = 16;
    
	/**
	 * Both handlers use the no-argument constructor, so they post to the looper of the thread that
	 * first loads this class.
	 */
	private static Handler handler = new Handler();
	
	private static Handler handlerCommit = new Handler();
    private final boolean TEST_MODE = false;
    
    /**
     * Counts consecutive 901 connect results; a 900 sets it back to 0.
     */
    private int connectAttempts = 0;
    private static final int CONNECT_ATTEMPTS_MAX = 4;
    
    
    // =========================================================================
    // Fields
    // =========================================================================
    private TrackerConfig config;
	/**
	 * Hold the values of the most recent successful commit.
	 */
	private String referals;
	private long pointer;
    // =========================================================================
    // Constructors
    // =========================================================================

    public NoahTracker() {
    	
    }

	@Override
	public int getTrackerId() {
		return NOAH_ACTIVE_FLAG;
	}

    @Override
    public boolean activate(final TrackerConfig config) {
    	this.config = config;
    	Log.i(TAG, "NoahTracker init");
    	
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			try {
		        	Bundle metadata = NoahTracker.this.config.getMetadata();
		    		
		            String consumerKey = metadata.getString(METADATA_CONSUMER_KEY);
		            String secretKey = metadata.getString(METADATA_SECRET_KEY);
		            String actionId = metadata.getString(METADATA_ACTION_ID);
		
		            // All three keys must be non-empty; otherwise only an error is logged and the
		            // tracker never becomes active.
		            if(consumerKey != null && !consumerKey.isEmpty() && 
		               secretKey != null && !secretKey.isEmpty() &&
		               actionId != null && !actionId.isEmpty()) {
		            	
		                Noah.setDebugMode(false);
		                Noah.connect(NoahTracker.this.config.getActivity(), consumerKey, secretKey, 0, actionId);
			            
			            Noah.setOnConnectedListener(NoahTracker.this);
			            Noah.setOnCommittedListener(NoahTracker.this);
			            // setActive(true) runs only after connect has been called and both
			            // listeners are registered.
			            setActive(true);
		            } 
		            else {
		            	Log.e(TAG, "Configuration error. Tracker parameters must be configured in AndroidManifest.xml");	
		            }
    			}
    			catch (Exception e) {
    				e.printStackTrace();
				}
    		}
    	});
    	// Returns false at once; the tracker becomes active only when the posted runnable calls
    	// setActive(true).
    	return false;
    }

	@Override
	public void onConnect(int result) {
        switch(result) {
        case 900:
        	connectAttempts = 0;
            break;
        case 901:
        	// Result 901 re-runs activate, at most CONNECT_ATTEMPTS_MAX (4) times, until a 900
        	// resets the count.
        	if (connectAttempts < CONNECT_ATTEMPTS_MAX) {
        		connectAttempts ++;
        		activate(this.config);
        	}
            break;
        default:
            break;
        }
		
	}
    
    @Override
    public void onCommit(int result, final String actionId) {

        switch(result) {
        case 900:
        	// Only result 900 forwards a referral. The posted runnable keeps this commit's values,
        	// so a later commit cannot replace them before it runs.
        	this.referals = actionId;
        	this.pointer = this.config.getBridgePtr();
        	final long bridgePtr = this.pointer;
        	handlerCommit.post(new Runnable() {
        		@Override
        		public void run() {
        			referalAcquired(actionId, bridgePtr);
        		}
        	});
            break;
        default:
            break;
        }
    }
    
    @Override
    public void trackEvent(final TrackEvent event) {
    	// Every event type falls to default and is ignored.
    	switch (event.getType()) {
    	default:
    		return;
    	}
    }
    
    
    // =========================================================================
    // Utils
    // =========================================================================

    public static void referalAcquired(String referals, long bridgePtr) {
    	Log.i(TAG, "referalsAcquired [" + referals + "]");
    	// Passes the action id, this tracker's flag and the bridge pointer to AdsServices.
    	AdsServices.onReferalAcquired(referals, NOAH_ACTIVE_FLAG, bridgePtr);
    }

}
