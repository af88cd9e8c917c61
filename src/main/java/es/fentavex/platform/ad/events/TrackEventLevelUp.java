/*
 * Level-up event carrying the reached level in the inherited level field.
 */
package es.fentavex.platform.ad.events;

public class TrackEventLevelUp extends TrackEvent 
{
    public TrackEventLevelUp(int level)
    {
        super(TrackEventType.LEVELUP);
        this.level = level;
    }
}
