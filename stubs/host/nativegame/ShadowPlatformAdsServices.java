package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of PlatformAdsServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.ext.PlatformAdsServices.class)
public class ShadowPlatformAdsServices {
    @Implementation
    protected static void onReferralAcquired(boolean nonOrganic, String source, String campaign) {
        NativeGame.record("PlatformAdsServices.onReferralAcquired", nonOrganic, source, campaign);
    }
}
