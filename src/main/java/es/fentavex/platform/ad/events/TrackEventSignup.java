/*
 * Sign-up event recording whether the sign-up used Facebook (withFB).
 */
package es.fentavex.platform.ad.events;

public class TrackEventSignup extends TrackEvent 
{
    public TrackEventSignup(boolean withFB)
    {
        super(TrackEventType.SIGNUP);
        this.withFB = withFB;
    }
}
