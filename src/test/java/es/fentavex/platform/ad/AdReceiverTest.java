/*
 * Sends the Play install-referrer broadcast to the app's own package. It then checks that the
 * referrer string was kept, so that a TrackerConfig built afterwards reports it, and that the
 * string reached Tracker, AdXAppTracker and AppsFlyerLib.
 */
package es.fentavex.platform.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.AdX.tag.AdXAppTracker;
import com.appsflyer.AppsFlyerLib;
import com.mobileapptracker.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.fentavex.DragonCity.DragonCity;

@RunWith(RobolectricTestRunner.class)
public class AdReceiverTest {
    @Test
    public void installReferrerIsStoredForTrackersAndHandedOn() {
        Activity game = Robolectric.buildActivity(DragonCity.class).setup().get();
        // Before any broadcast, a fresh TrackerConfig has no referrer.
        assertFalse(new TrackerConfig(game, null).hasReferrer());

        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(game.getPackageName()).putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        // Idling the main looper delivers the broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        TrackerConfig config = new TrackerConfig(game, null);
        assertTrue(config.hasReferrer());
        assertEquals("utm_source=ads&utm_campaign=spring", config.getReferrer());
        assertEquals("utm_source=ads&utm_campaign=spring", Tracker.lastReferrer);
        assertEquals("utm_source=ads&utm_campaign=spring", AdXAppTracker.lastReferrer);
        // AppsFlyerLib gets the whole intent; its newest one must carry the same extra.
        assertEquals("utm_source=ads&utm_campaign=spring", AppsFlyerLib.received.get(AppsFlyerLib.received.size() - 1).getStringExtra("referrer"));
    }
}
