/*
 * Tutorial-completed event with no payload; its name string is completetutorial.
 */
package es.fentavex.platform.ad.events;

public class TrackEventTutorial extends TrackEvent 
{
    public TrackEventTutorial()
    {
        super(TrackEventType.TUTORIAL);
    }
}
