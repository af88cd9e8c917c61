/*
 * Purchase event carrying its revenue amount; trackers report it in USD.
 */
package es.fentavex.platform.ad.events;

public class TrackEventPurchase extends TrackEvent 
{
    public TrackEventPurchase(float revenue)
    {
        super(TrackEventType.PURCHASE);
        this.revenue = revenue;
    }
}
