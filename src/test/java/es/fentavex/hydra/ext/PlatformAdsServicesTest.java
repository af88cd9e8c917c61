/*
 * Runs the game activity under Robolectric and checks that ad-tracking calls made through
 * AdHelper, AdsServices and HydraServices reach AppsFlyerLib, MobileAppTracker, the NANIGANS log
 * tag and the native game's recorded calls. keepNanigansLocal runs once for the class. setUp then
 * clears the libraries' static records before every test. start() launches the activity and waits
 * for the advertising id, so the assertions see a filled-in id. nanigans() reads that tracker's
 * events back from the log rather than from a recorder.
 */
package es.fentavex.hydra.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.hydra.InfoController;
import es.fentavex.hydra.ad.AdHelper;
import es.fentavex.hydra.services.AdsServices;
import es.fentavex.hydra.services.HydraServices;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PlatformAdsServicesTest {
    /**
     * Set by start(); HydraServices.onReceive uses it as the context when the referrer intent is
     * delivered.
     */
    private Activity activity;

    /** NanigansTracker requests a fixed outside host: route HTTPS through a local proxy that hangs up. */
    @BeforeClass
    public static void keepNanigansLocal() throws Exception {
        // Port 0 makes the OS choose a free port, and binding to loopback keeps the listener
        // unreachable from other hosts.
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                // The empty try body closes every accepted socket at once, so each proxied HTTPS
                // request sees an immediate hang-up. Any exception, such as the server socket
                // closing, ends the loop.
                try (Socket s = proxy.accept()) {
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so a thread blocked forever in accept() cannot keep the JVM alive after the
        // tests finish.
        t.setDaemon(true);
        t.start();
        // These are JVM-wide system properties. Nothing here clears them, so every later test in
        // the same JVM also routes HTTPS through this port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @Before
    public void setUp() throws Exception {
        // The libraries keep their records in static fields. Each test therefore starts with empty
        // event and referrer lists, no customer user id and no conversion data.
        NativeGame.reset();
        AppsFlyerLib.events.clear();
        AppsFlyerLib.received.clear();
        AppsFlyerLib.customerUserId = null;
        AppsFlyerLib.setConversionData(null);
        // Makes the package manager report com.google.android.gms as installed before any test
        // builds the activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addPackage("com.google.android.gms");
    }

    /**
     * setup() drives the activity through its start-up callbacks. The loop then polls every 10 ms
     * for up to 5000 ms until the advertising id is non-null. It does not fail on timeout, so a
     * missing id surfaces only in later assertions.
     */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(DragonCity.class).setup().get();
        for (long end = System.currentTimeMillis() + 5000; AdsServices.getAdvertisingId() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /**
     * The Status value decides what the game hears. "Non-organic" yields onReferralAcquired(true,
     * src1, camp1), while "Organic" yields (false, , ) with source and campaign left empty.
     */
    private static Map<String, String> conversion(String status) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("af_status", status);
        data.put("media_source", "src1");
        data.put("campaign", "camp1");
        return data;
    }

    private static List<String> nanigans() {
        List<String> sent = new ArrayList<String>();
        // Keeps only messages that begin with "track event", in log order, so other lines logged
        // under the tag don't disturb the comparisons.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NANIGANS")) {
            if (item.msg.startsWith("track event")) sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void trackingReachesAppsFlyerMatNanigansAndTheGame() throws Exception {
        // Setting LIMIT_AD_TRACKING to 1 before start() is why getDeviceAdTrackingEnabled is
        // expected false and mat.limitAdTracking true.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                AdvertisingIdClient.LIMIT_AD_TRACKING, 1);
        start();
        MobileAppTracker mat = MobileAppTracker.getInstance();
        assertEquals(AdsServices.getAdvertisingId(), InfoController.instance.getDeviceIFDA());
        assertEquals(AdsServices.getAdvertisingId(), mat.googleAdvertisingId);
        assertFalse(InfoController.instance.getDeviceAdTrackingEnabled());
        assertTrue(mat.limitAdTracking);

        // Clears what MobileAppTracker measured during start-up, so the expected list covers only
        // the calls below.
        mat.measured.clear();
        AppsFlyerLib.setConversionData(conversion("Non-organic"));
        AdHelper.instance.enableAppsFlyer();
        AdHelper.instance.trackInstall("u1", 0, "p1", "");
        // The levels are split between trackers. AppsFlyer gets af_level_achieved for 3, 7, 10 and
        // 20 but not 15, while Nanigans gets only "user level15".
        for (int level : new int[] {3, 7, 10, 15, 20}) AdHelper.instance.trackLevelUp(level);
        AdHelper.instance.trackEndTutorial();
        AdHelper.instance.trackPurchase(2.5f, "USD", "gems1");
        AdHelper.instance.trackEvent("launch", "1");
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "r");
        HydraServices.onReceive(activity, referrer);

        assertEquals("YOUR_APPS_FLYER_DEV_KEY", AppsFlyerLib.appsFlyerKey);
        assertEquals("p1", AppsFlyerLib.customerUserId);
        // Exactly seven AppsFlyer events are expected, and level 15 is absent from the first six.
        assertEquals("[launch, af_level_achieved {af_level=3}, af_level_achieved {af_level=7}, "
                + "af_level_achieved {af_level=10}, af_level_achieved {af_level=20}, "
                + "af_tutorial_completion {af_success=true}]", AppsFlyerLib.events.subList(0, 6).toString());
        String purchase = AppsFlyerLib.events.get(6);
        // The purchase is checked by substrings because the order of the entries in its parameter
        // map is not pinned.
        assertTrue(purchase, purchase.startsWith("af_purchase ") && purchase.contains("af_revenue=2.5")
                && purchase.contains("af_currency=USD") && purchase.contains("af_content_id=gems1"));
        assertEquals(7, AppsFlyerLib.events.size());
        assertEquals("[PlatformAdsServices.onReferralAcquired(true, src1, camp1)]",
                NativeGame.calls("PlatformAdsServices.onReferralAcquired").toString());
        // trackInstall's third argument, p1, is the player id in every Nanigans event. Its first
        // argument, u1, becomes MobileAppTracker's userId.
        assertEquals("[track event p1 install main , track event p1 user level15 , track event p1 user tutorial , "
                + "track event p1 purchase main 2.5]", nanigans().toString());
        assertEquals("u1", mat.userId);
        assertEquals("[session, Tutorial, purchase gemsx1 2.5 USD]", mat.measured.toString());
        // The same Intent instance that HydraServices.onReceive got is the one AppsFlyer received.
        assertEquals(referrer, AppsFlyerLib.received.get(0));
    }

    @Test
    public void organicConversionReachesTheGameWithoutSource() throws Exception {
        start();
        AdHelper.instance.enableAppsFlyer();
        // Here AppsFlyer is enabled before the conversion data is set, the reverse of the first
        // test, and the game still hears the organic result.
        AppsFlyerLib.setConversionData(conversion("Organic"));
        AdHelper.instance.trackInstall("u1", 0, "p1", "");
        assertEquals("[PlatformAdsServices.onReferralAcquired(false, , )]",
                NativeGame.calls("PlatformAdsServices.onReferralAcquired").toString());
    }

    @Test
    public void inactiveAppsFlyerSendsNothing() throws Exception {
        start();
        AppsFlyerLib.setConversionData(conversion("Non-organic"));
        AdHelper.instance.trackInstall("u1", 0, "p1", "");
        AdHelper.instance.trackLevelUp(3);
        AdHelper.instance.trackEndTutorial();
        AdHelper.instance.trackPurchase(1f, "USD", "gems1");
        AdsServices.trackEvent("open", "1");
        assertTrue(AppsFlyerLib.events.isEmpty());
        assertNull(AppsFlyerLib.customerUserId);
        assertTrue(NativeGame.calls("PlatformAdsServices.onReferralAcquired").isEmpty());
    }

    @Test
    public void nanigansHearsTheInstallOnlyWithAPlayerId() throws Exception {
        start();
        // An empty player id sends nothing to Nanigans. With "p2" and a second argument of 1 the
        // event is "visit"; the first test passed 0 and got "install".
        AdHelper.instance.trackInstall("u1", 1, "", "");
        assertTrue(nanigans().isEmpty());
        AdHelper.instance.trackInstall("u1", 1, "p2", "");
        assertEquals("[track event p2 visit main ]", nanigans().toString());
    }

    @Test
    public void listenerSetAfterTheIdIsKnownStillHearsIt() throws Exception {
        start();
        // A one-element array lets the anonymous listener write a result the test can read.
        final String[] heard = new String[1];
        AdsServices.setAdvertiserInfoRetrievedListener(new AdsServices.AdvertiserInfoRetrievedListener() {
            public void onInfoRetrieved(String aid, boolean optOut) {
                heard[0] = aid + " " + optOut;
            }
        });
        // The assertion runs straight after registration, so a listener added once the id is
        // already known must be called during setAdvertiserInfoRetrievedListener itself. optOut is
        // false because limit-ad-tracking was not set in this test.
        assertEquals(AdsServices.getAdvertisingId() + " false", heard[0]);
    }
}
