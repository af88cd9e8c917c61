/*
 * Runs purchases through two facades against InAppBillingStore, which is bound as the
 * com.android.vending Billing service. PurchaseServices asks the game to validate via
 * PurchaseServices.validate, and IAPServices posts the receipt to an HTTP URL. Setup queries
 * product details. A purchase opens the store screen, whose result the test feeds back through
 * onActivityResult. Validation and consumption then run in the background, so await() idles the
 * main looper until the expected callback appears. A purchase stays pending in its facade until
 * its consume succeeds.
 */
package es.fentavex.hydra.ext.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;
import com.sun.net.httpserver.HttpServer;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.hydra.services.IAPServices;
import es.fentavex.hydra.services.PurchaseServices;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nativegame.NativeGame;

/** In-app purchases through IAPServices and PurchaseServices, against the billing store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Port 1 on loopback is expected to have no listener, so IAPServices cannot have its receipts
     * checked, as in refusedPurchaseStaysPendingUntilConsumed.
     */
    private static final String NO_SERVER = "http://127.0.0.1:1/";
    private DragonCity activity;
    private InAppBillingStore store;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(DragonCity.class).setup().get();
        store = new InAppBillingStore(activity);
        // Prices are given in micros, e.g. $1.99 → 1990000, and appear unchanged in onUpdateID.
        store.addProduct("gems", "Gems", "$1.99", 1990000);
        store.addProduct("gold", "Gold", "$4.99", 4990000);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), store);
        // Reset after the activity is built, so its start-up calls don't appear in the expected
        // lists.
        NativeGame.reset();
    }

    /** Idles the main thread until the game hears the call (queries and consumes run in the background). */
    private static List<String> await(String call) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 s in all. It returns the calls
        // even if still empty, leaving the failure to the caller's assertion.
        for (int i = 0; i < 500 && NativeGame.calls(call).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return NativeGame.calls(call);
    }

    /** The store's purchase screen closes; its result reaches the game's activity. */
    private void closeScreen() throws Exception {
        Intent data = new Intent();
        // The store decides the result code from whether the product was marked paid, and fills
        // the same Intent it returns with.
        answerScreen(store.closePurchaseScreen(data), data);
    }

    private void answerScreen(int resultCode, Intent data) {
        // The request code of the last startIntentSenderForResult routes the result to the
        // purchase that opened the screen.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
    }

    /** Both facades set up with no receipt server running; the game's log starts afresh. */
    private static void setUpBoth(String... skus) throws InterruptedException {
        PurchaseServices.startSetup(skus, 1);
        IAPServices.startSetup(NO_SERVER, skus, "7", 1);
        await("PurchaseServices.onGetItemsSuccess");
        await("IAPServices.onGetItemsSuccess");
        // Reset after both facades finish setup, so callers assert only on their own calls.
        NativeGame.reset();
    }

    @Test
    public void cancelledThenPaidPurchaseIsValidatedAndConsumed() throws Exception {
        PurchaseServices.startSetup(new String[] {"gems", "gold"}, 1);
        await("PurchaseServices.onGetItemsSuccess");
        assertEquals(Arrays.asList("PurchaseServices.onUpdateID([gems, gold], [Gems, Gold], [$1.99, $4.99], [1990000, 4990000], 1)",
                "PurchaseServices.onGetItemsSuccess(1)"), NativeGame.calls());
        assertEquals("google_play", PurchaseServices.getGateway());

        PurchaseServices.startPurchase("gems", 2);
        closeScreen();
        // An unpaid product closing the screen becomes a cancel with response -1005.
        assertEquals("[PurchaseServices.onPurchaseItemsCancel(gems, User canceled. (response: -1005:User cancelled), 2)]",
                NativeGame.calls("PurchaseServices.onPurchaseItemsCancel").toString());

        store.markPaid("gems");
        // The validation answer's third field, "receipt", comes back as the receipt in the consume
        // callback.
        NativeGame.answerWith("PurchaseServices.validate", new PurchaseServices.ValidationResult(0, "valid", "receipt"));
        PurchaseServices.startPurchase("gems", 3);
        closeScreen();
        // Still pending straight after the screen closes, because validation and consume have not
        // yet run in the background.
        assertTrue(PurchaseServices.isPendingTransaction("gems"));
        assertEquals("[PurchaseServices.onConsumeMultiItemsSuccess([gems], [0], [order.1], "
                + "[Successful consume of sku gems (response: 0:OK)], [receipt], 3)]",
                await("PurchaseServices.onConsumeMultiItemsSuccess").toString());
        assertTrue(NativeGame.calls("PurchaseServices.validate").get(0).startsWith("PurchaseServices.validate(gems, order.1, {"));
        assertFalse(PurchaseServices.isPendingTransaction("gems"));
        // The order was already consumed and is no longer pending, so consuming it again returns
        // false.
        assertFalse(PurchaseServices.consumeProduct("gems", "order.1"));
    }

    @Test
    public void paidPurchaseReceiptReachesTheServerAndIsConsumed() throws Exception {
        List<String> receipts = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/receipts", exchange -> {
            receipts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            IAPServices.startSetup("http://127.0.0.1:" + server.getAddress().getPort() + "/receipts", new String[] {"gold"}, "7", 1);
            await("IAPServices.onGetItemsSuccess");
            assertEquals(Arrays.asList("IAPServices.onUpdateID([gold], [Gold], [$4.99], [4990000], 1)",
                    "IAPServices.onGetItemsSuccess(1)"), NativeGame.calls());

            store.markPaid("gold");
            IAPServices.startPurchase("gold", 2);
            closeScreen();
            assertTrue(IAPServices.isPendingTransaction("gold"));
            // "[B@" is Java's default toString for byte[], so the success callback carries the
            // receipt as bytes.
            assertTrue(await("IAPServices.onConsumeMultiItemsSuccess").get(0).startsWith("IAPServices.onConsumeMultiItemsSuccess([gold], [[B@"));
            assertFalse(IAPServices.isPendingTransaction("gold"));
            // The body is form-encoded: the receipt starts with an encoded '{', the signature is
            // empty, and version=7 comes from the "7" given to startSetup.
            assertTrue(receipts.get(0).startsWith("receipt=%7B") && receipts.get(0).endsWith("&signature=&version=7"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void setupFailsWithoutBillingService() {
        // With the billing bind refused, both facades report onStartSetupFail synchronously with
        // their own refs; no await is needed.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        PurchaseServices.startSetup(new String[] {"gems"}, 1);
        IAPServices.startSetup(NO_SERVER, new String[] {"gems"}, "7", 2);
        assertEquals(Arrays.asList("PurchaseServices.onStartSetupFail(1)", "IAPServices.onStartSetupFail(2)"), NativeGame.calls());
    }

    @Test
    public void repeatedSetupQueriesAtOnce() throws Exception {
        setUpBoth("gems");
        // A second setup after a successful one answers synchronously and in call order, without
        // waiting on the looper.
        PurchaseServices.startSetup(new String[] {"gold"}, 2);
        IAPServices.startSetup(NO_SERVER, new String[] {"gold"}, "7", 3);
        assertEquals(Arrays.asList("PurchaseServices.onUpdateID([gold], [Gold], [$4.99], [4990000], 2)",
                "PurchaseServices.onGetItemsSuccess(2)", "IAPServices.onUpdateID([gold], [Gold], [$4.99], [4990000], 3)",
                "IAPServices.onGetItemsSuccess(3)"), NativeGame.calls());
    }

    @Test
    public void refusedPurchaseStaysPendingUntilConsumed() throws Exception {
        setUpBoth("gems");
        store.markPaid("gems");
        PurchaseServices.startPurchase("gems", 2);
        closeScreen();
        store.markPaid("gold");
        IAPServices.startPurchase("gold", 3);
        closeScreen();
        // No validation answer is set for PurchaseServices here and no receipt server runs for
        // IAPServices, so both consumes fail and both purchases stay pending.
        assertEquals("[PurchaseServices.onConsumeMultiItemsFail([gems], [-1], [order.1], [refused (response: -1:Unknown)], 2)]",
                await("PurchaseServices.onConsumeMultiItemsFail").toString());
        assertTrue(await("IAPServices.onConsumeMultiItemsFail").get(0).startsWith("IAPServices.onConsumeMultiItemsFail([gold], [Receipt not checked"));
        assertTrue(PurchaseServices.isPendingTransaction("gems") && IAPServices.isPendingTransaction("gold"));

        // consumeProduct returns false while validation is refused, true once a valid answer is
        // set, and false afterwards because the order is no longer pending.
        assertFalse(PurchaseServices.consumeProduct("gems", "order.1"));
        NativeGame.answerWith("PurchaseServices.validate", new PurchaseServices.ValidationResult(0, "valid", null));
        assertTrue(PurchaseServices.consumeProduct("gems", "order.1"));
        assertFalse(PurchaseServices.consumeProduct("gems", "order.1"));
    }

    @Test
    public void userCancelCountsAsCancel() throws Exception {
        setUpBoth("gems");
        // Each pair is a screen result code and a RESPONSE_CODE. RESULT_CANCELED gives the -1005
        // cancel, RESULT_OK with 1 also counts as a cancel, and RESULT_OK with 6 is a failure.
        // Both facades map these the same way.
        for (int[] answer : new int[][] {{Activity.RESULT_CANCELED, 0}, {Activity.RESULT_OK, 1}, {Activity.RESULT_OK, 6}}) {
            PurchaseServices.startPurchase("gems", 2);
            answerScreen(answer[0], new Intent().putExtra("RESPONSE_CODE", answer[1]));
            IAPServices.startPurchase("gems", 3);
            answerScreen(answer[0], new Intent().putExtra("RESPONSE_CODE", answer[1]));
        }
        assertEquals(Arrays.asList(
                "PurchaseServices.onPurchaseItemsCancel(gems, User canceled. (response: -1005:User cancelled), 2)",
                "IAPServices.onPurchaseItemsCancel(gems, User canceled. (response: -1005:User cancelled), 3)",
                "PurchaseServices.onPurchaseItemsCancel(gems, Problem purchasing item. (response: 1:User canceled), 2)",
                "IAPServices.onPurchaseItemsCancel(gems, Problem purchasing item. (response: 1:User canceled), 3)",
                "PurchaseServices.onPurchaseItemsFail(gems, Problem purchasing item. (response: 6:Error), 2)",
                "IAPServices.onPurchaseItemsFail(gems, Problem purchasing item. (response: 6:Error), 3)"), NativeGame.calls());
    }
}
