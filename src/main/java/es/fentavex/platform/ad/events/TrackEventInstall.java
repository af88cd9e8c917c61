/*
 * Install event; newInstall true means a first install rather than an update.
 */
package es.fentavex.platform.ad.events;

public class TrackEventInstall extends TrackEvent 
{
    public TrackEventInstall(boolean newInstall)
    {
        super(TrackEventType.INSTALL);   
        this.newInstall = newInstall;
    }
}
