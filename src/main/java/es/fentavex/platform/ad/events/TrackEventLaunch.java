/*
 * Launch event carrying no data beyond its type and default fields.
 */
package es.fentavex.platform.ad.events;

public class TrackEventLaunch extends TrackEvent 
{
    public TrackEventLaunch()
    {
        super(TrackEventType.LAUNCH);
    }
}
