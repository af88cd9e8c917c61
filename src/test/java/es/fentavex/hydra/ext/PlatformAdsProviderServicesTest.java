/*
 * Robolectric tests for AdsProviderServices over the SponsorPay, TrialPay and AdColony libraries,
 * whose ad availability the tests switch. Each provider is set up for videos or for the offer
 * wall, and the tests check when a video counts as available and which preload and finished calls
 * reach the game. SponsorPay screens are started for a result from the game activity and their
 * results are fed back, so only a completed video is rewarded.
 */
package es.fentavex.hydra.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jirbo.adcolony.AdColony;
import com.sponsorpay.publisher.SponsorPayActivity;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.trialpay.android.base.TrialpayManager;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.hydra.services.AdsProviderServices;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PlatformAdsProviderServicesTest {
    /**
     * These are the native callbacks checked below, and a finished video carries the provider
     * name.
     */
    private static final String PRELOADED = "AdsProviderServices.onPreloadVideoResponse";
    private static final String FINISHED = "AdsProviderServices.onVideoFinished";
    private DragonCity game;

    @Before
    public void setUp() {
        // The availability switches are static, so they are reset to off before each launch.
        SponsorPayPublisher.setOffersAvailable(false);
        AdColony.setAdsAvailable(false);
        game = Robolectric.buildActivity(DragonCity.class).setup().get();
        // The record is cleared after setup so only calls made by the test are counted.
        NativeGame.reset();
    }

    /** Runs the SponsorPay screen the game started and hands its result back to the game. */
    private void runStartedScreen() {
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The SponsorPay screen runs with the game's own intent, and whatever result code and data
        // it sets go back through the game's activity result path.
        Activity screen = Robolectric.buildActivity(SponsorPayActivity.class, started.intent).setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void sponsorPayVideoAndOfferWall() {
        SponsorPayPublisher.setOffersAvailable(true);
        AdsProviderServices.initSponsorPayVideos("user1", "app1", "secret");
        // Initialising videos with offers available sends one preload response.
        assertEquals(Arrays.asList(PRELOADED + "()"), NativeGame.calls());
        assertTrue(AdsProviderServices.isVideoAdAvailable());

        AdsProviderServices.playVideoAd();
        runStartedScreen();
        // A completed video reports SponsorPay once and then triggers another preload.
        assertEquals(Arrays.asList(PRELOADED + "()", FINISHED + "(SponsorPay)", PRELOADED + "()"), NativeGame.calls());

        AdsProviderServices.initSponsorPayOfferWall("user1", "app1", "secret");
        AdsProviderServices.openOfferWall();
        runStartedScreen();
        // The offer wall result adds no finished call, so the count stays at the earlier video.
        assertEquals(1, NativeGame.calls(FINISHED).size());
    }

    @Test
    public void onlyAFinishedVideoCounts() {
        SponsorPayPublisher.setOffersAvailable(true);
        AdsProviderServices.initSponsorPayVideos("user1", "app1", "secret");
        AdsProviderServices.playVideoAd();
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // An OK result with a CLOSE_ABORTED status and a cancelled result both skip the reward,
        // but each still triggers a preload, giving three in all.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
        AdsProviderServices.playVideoAd();
        started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        assertEquals(Collections.nCopies(3, PRELOADED + "()"), NativeGame.calls());
    }

    @Test
    public void nothingPlaysWithoutProviderOrOffers() {
        // With nothing initialised, these calls must do nothing and must not throw.
        assertFalse(AdsProviderServices.isVideoAdAvailable());
        AdsProviderServices.playVideoAd();
        AdsProviderServices.openOfferWall();

        AdsProviderServices.initSponsorPayVideos("user1", "app1", "secret");
        // Without offers a preload response is still sent, yet no video is available and playing
        // starts no screen.
        assertEquals(Arrays.asList(PRELOADED + "()"), NativeGame.calls());
        assertFalse(AdsProviderServices.isVideoAdAvailable());
        AdsProviderServices.playVideoAd();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void oneProviderServingBothGetsEachResultOnce() {
        SponsorPayPublisher.setOffersAvailable(true);
        AdsProviderServices.initSponsorPayOfferWall("user1", "app1", "secret");
        // Initialising the offer wall alone sends no preload response.
        assertEquals(0, NativeGame.calls().size());
        AdsProviderServices.initSponsorPayVideos("user1", "app1", "secret");
        assertTrue(AdsProviderServices.isVideoAdAvailable());

        AdsProviderServices.playVideoAd();
        runStartedScreen();
        // A provider set up for both uses still reports a finished video only once.
        assertEquals(Arrays.asList(FINISHED + "(SponsorPay)"), NativeGame.calls(FINISHED));
    }

    @Test
    public void trialPayRewardsOnlyACreditedCloseOfTheVideo() {
        AdsProviderServices.initTrialPayAdProviderOfferWall("user1", "videos", "vkey", "wall", "wkey");
        // Setting up TrialPay's offer wall alone makes no video available.
        assertFalse(AdsProviderServices.isVideoAdAvailable());
        AdsProviderServices.initTrialPayAdProviderVideos("user1", "videos", "vkey", "wall", "wkey");
        assertTrue(AdsProviderServices.isVideoAdAvailable());
        TrialpayManager manager = TrialpayManager.getInstance(game);

        AdsProviderServices.playVideoAd();
        // close(false) after a video and close(true) after the offer wall both give nothing; only
        // a credited close after a video reports TrialPay.
        manager.close(false);
        AdsProviderServices.openOfferWall();
        manager.close(true);
        assertEquals(0, NativeGame.calls().size());

        AdsProviderServices.playVideoAd();
        manager.close(true);
        assertEquals(Arrays.asList(FINISHED + "(TrialPay)"), NativeGame.calls());
    }

    @Test
    public void adColonyReportsAShownAttempt() {
        AdsProviderServices.initAdColonyVideos("app1", "zone1");
        // AdColony videos stay unavailable while the library reports no ads, and become available
        // once it does.
        assertFalse(AdsProviderServices.isVideoAdAvailable());

        AdColony.setAdsAvailable(true);
        AdsProviderServices.initAdColonyOfferWall("app1", "zone1");
        AdsProviderServices.openOfferWall();
        assertTrue(AdsProviderServices.isVideoAdAvailable());
        // Playing reports AdColony at once and leaves the video available for the next play.
        AdsProviderServices.playVideoAd();
        assertEquals(Arrays.asList(FINISHED + "(AdColony)"), NativeGame.calls());
        assertTrue(AdsProviderServices.isVideoAdAvailable());
    }
}
