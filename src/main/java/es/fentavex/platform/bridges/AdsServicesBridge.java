/*
 * Holds the registered ad trackers, turns on those selected by a bit mask and sends each tracked
 * event only to active ones; subclasses supply the advertising info lookup. Trackers added after
 * activate stay inactive until it runs again.
 */
package es.fentavex.platform.bridges;

import android.content.Context;
import android.util.Log;

import es.fentavex.platform.AdsInfo;
import es.fentavex.platform.ad.AdsTracker;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEvent;
import es.fentavex.platform.exceptions.AdsServicesException;

import java.util.ArrayList;
import java.util.List;

public abstract class AdsServicesBridge {
	
	private static final String TAG = "AdsServicesBridge";

	/**
	 * Add tracker in order to activate and track events
	 * @param tracker Tracker
	 */
	public final void addTracker(AdsTracker tracker)
	{
		_trackers.add(tracker);
	}


	public final void activate(TrackerConfig conf, int activetrackers) 
    {
		for(AdsTracker tracker : _trackers) {
			// A tracker counts as requested only when all its id bits are in the mask: id 6 with
			// mask 7 gives 6, requested; with mask 4 gives 4, not.
			int maskedId = tracker.getTrackerId() & activetrackers;
			boolean isRequested = (maskedId == tracker.getTrackerId());
			int trackerId = tracker.getTrackerId();
			if (isRequested && tracker.isActive() == false) {
				tracker.activateTracker(conf);
			} else if( tracker.isActive() && isRequested == false ) {
				 // Active but unrequested trackers are only logged and keep receiving events.
				 Log.e(TAG, "tracker " + trackerId + " can be deactivated");
			}
	}
}

	/**
	 * Track the given event
	 * @param trackEvent Event
	 */
	public final void trackEvent(TrackEvent trackEvent) {
		for(AdsTracker tracker : _trackers) {
			if (tracker.isActive()) {
				tracker.trackEvent(trackEvent);
			}
		}
	}
	
	public abstract AdsInfo getAdvertisingInfo(Context context) throws AdsServicesException;

	private final List<AdsTracker> _trackers = new ArrayList<AdsTracker>();

}
