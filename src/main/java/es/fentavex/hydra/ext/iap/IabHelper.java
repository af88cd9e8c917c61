/*
 * Helper for the Play store's billing service (API version 3, in-app items). startSetup binds the
 * service and keeps it in mService only when it supports in-app billing. Until then, every call
 * fails with IABHELPER_NOT_SET_UP. The blocking queryInventory and consume have async forms that
 * run on a new thread and post their listener to the main looper. A purchase goes through two
 * steps: launchPurchaseFlow opens the store's screen, and the activity must hand its result to
 * handleActivityResult, which finds the pending purchase through mRequestCode, mPurchasingSku and
 * mPurchaseListener.
 */
package es.fentavex.hydra.ext.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play store's billing service (API version 3, in-app items): binds it, queries the
 * products and owned purchases, runs the store's purchase screen and consumes purchases. Every
 * purchase is checked before it is consumed: by the validator when one is given, otherwise by
 * sending its receipt to the server URL, whose answer (HTTP 200) becomes the consume result's
 * payload. Listeners of the async calls run on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 and up come from the billing service. Negative codes are made by this helper.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1007;

    /**
     * Indexed by the service's response code, so 3 gives "Billing unavailable".
     */
    private static final String[] BILLING_DESCS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};
    /**
     * Indexed by -1000 - code, so -1003 gives index 3, "Verification failed".
     */
    private static final String[] HELPER_DESCS = {"Error", "Remote exception", "Bad response",
            "Verification failed", "Send intent failed", "User cancelled", "Unknown purchase response",
            "Not set up"};
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /** Checks a purchase before it is consumed; only a success result lets it be consumed. */
    public interface IPurchaseValidator {
        IabResult validate(Purchase purchase);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** sku is the one the purchase flow was launched with; purchase is null unless it succeeded. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku, Purchase purchase);
    }

    /** results holds one result per purchase, in the same order. */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final IPurchaseValidator mValidator;
    /**
     * The async calls post their listeners here, so the listeners run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the binding callback and read by worker threads. volatile makes the new value visible
     * to them.
     */
    private volatile IInAppBillingService mService;
    private String mServerURL;
    private String mVersionCode;
    /**
     * State of the one pending purchase flow. A new launch overwrites it.
     */
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        this(context, null);
    }

    public IabHelper(Context context, IPurchaseValidator validator) {
        // Keeps the application context rather than the given one, so the binding does not hold on
        // to an activity.
        mContext = context.getApplicationContext();
        mValidator = validator;
    }

    /** Receipts are checked at serverURL, sent with versionCode. */
    public void startSetup(String serverURL, String versionCode, OnIabSetupFinishedListener listener) {
        // Both values are stored before binding starts, so checkReceipt has them for every later
        // consume.
        mServerURL = serverURL;
        mVersionCode = versionCode;
        startSetup(listener);
    }

    /** Binds the billing service; the listener hears whether it sells in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // An unsupported service, or a remote failure, leaves mService null, so later
                // calls throw NOT_SET_UP.
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mService = service;
                }
                // Runs every time the service connects, so after a reconnect the listener can be
                // called again.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls fail with NOT_SET_UP until the service connects again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // If binding cannot start, the listener is called at once, on the caller's thread, with
        // code 3.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void setServerURL(String url) {
        mServerURL = url;
    }

    /** Owned purchases, and with querySkuDetails the details of those and of moreSkus. Blocks. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Reads the service once, so a disconnect during the query doesn't switch services halfway
        // through.
        IInAppBillingService service = service();
        Inventory inv = new Inventory();
        try {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            check(owned.getInt(RESPONSE_CODE), "Error querying owned items.");
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Receipts and signatures are paired by index in the two lists.
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                // Keyed by sku, so a later purchase of the same sku replaces an earlier one.
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            if (querySkuDetails) {
                // Asks for owned skus plus moreSkus, with no duplicates. Owned [a] and moreSkus
                // [a, b] give [a, b]. moreSkus must not be null here.
                ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
                for (String sku : moreSkus) {
                    if (!skus.contains(sku)) {
                        skus.add(sku);
                    }
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                check(details.getInt(RESPONSE_CODE), "Error querying item details.");
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails detail = new SkuDetails(json);
                    inv.mSkuMap.put(detail.getSku(), detail);
                }
            }
        } catch (RemoteException e) {
            // Remote failures become IabException, and malformed JSON becomes BAD_RESPONSE.
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory."));
        } catch (JSONException e) {
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory data: " + e.getMessage()));
        }
        return inv;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread, so two calls can run at the same time.
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = null;
            try {
                inv = queryInventory(querySkuDetails, moreSkus);
            } catch (IabException e) {
                // On failure the listener gets the error result and a null inventory.
                result = e.getResult();
            }
            final IabResult r = result;
            final Inventory i = inv;
            mHandler.post(() -> listener.onQueryInventoryFinished(r, i));
        }).start();
    }

    /** Opens the store's purchase screen; its result reaches the listener through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result;
        try {
            // Asks for the purchase screen with an empty developer payload.
            Bundle buy = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buy.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // The pending state is recorded only when the store gives a buy intent, and before
                // the screen opens, so handleActivityResult can match the result.
                mRequestCode = requestCode;
                mPurchasingSku = sku;
                mPurchaseListener = listener;
                PendingIntent screen = buy.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item.");
        } catch (IabException e) {
            result = e.getResult();
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase.");
        } catch (IntentSender.SendIntentException e) {
            // The screen never opened, so no result will come. Clearing the listener keeps a stale
            // one from matching a later result.
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to open the purchase screen.");
        }
        // Every failure path reaches the listener here, at once, on the caller's thread, with a
        // null purchase.
        listener.onIabPurchaseFinished(result, sku, null);
    }

    /** True when the result is the purchase screen's that launchPurchaseFlow opened. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // False lets the caller handle activity results that belong to other screens.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // Cleared before the listener runs, so a second result with the same request code is
        // ignored.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException | NullPointerException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
            }
        }
        // Reports the sku that was launched, not the sku read from the receipt.
        listener.onIabPurchaseFinished(result, mPurchasingSku, purchase);
        return true;
    }

    /** Checks the purchase, then consumes it. The success result carries the check's payload. Blocks. */
    public IabResult consume(Purchase purchase) throws IabException {
        IInAppBillingService service = service();
        // A validator, when one is given, replaces the server check.
        IabResult checked = mValidator != null ? mValidator.validate(purchase) : checkReceipt(purchase);
        // Failing here, before consumePurchase, means a purchase that fails the check is never
        // consumed.
        if (checked.isFailure()) {
            throw new IabException(checked);
        }
        try {
            check(service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken()),
                    "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming."));
        }
        // For the server check, the payload is the server's answer body.
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku(), checked.getPayload());
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(() -> {
            final List<IabResult> results = new ArrayList<IabResult>();
            // Purchases are consumed one after another. A failure is recorded in its slot and does
            // not stop the rest, so results[i] belongs to purchases[i].
            for (Purchase purchase : purchases) {
                try {
                    results.add(consume(purchase));
                } catch (IabException e) {
                    results.add(e.getResult());
                }
            }
            mHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
        }).start();
    }

    public static String getResponseDesc(int code) {
        // Example: 8 gives "8:Item not owned", and 9 gives "9:Unknown".
        if (code >= 0 && code < BILLING_DESCS.length) {
            return code + ":" + BILLING_DESCS[code];
        }
        // Covers -1000 down to -1007. For example, -1007 gives "-1007:Not set up", and -1008 falls
        // through to Unknown.
        if (code <= -1000 && code > -1000 - HELPER_DESCS.length) {
            return code + ":" + HELPER_DESCS[-1000 - code];
        }
        return code + ":Unknown";
    }

    /** Posts the receipt, its signature and the version code to the server URL: HTTP 200 accepts. */
    private IabResult checkReceipt(Purchase purchase) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServerURL).openConnection();
            // Turning on output makes HttpURLConnection send a POST, with these form fields as its
            // body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(("receipt=" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8")
                    + "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8")
                    + "&version=" + URLEncoder.encode(String.valueOf(mVersionCode), "UTF-8")).getBytes("UTF-8"));
            // Any status other than 200 refuses the receipt, and the purchase then stays
            // unconsumed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new IabResult(IABHELPER_VERIFICATION_FAILED, "Receipt refused: HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream ends and keeps the whole answer as the payload.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Receipt accepted.", answer.toString("UTF-8"));
        } catch (IOException e) {
            // If the server can't be reached, the receipt counts as not verified, so the purchase
            // stays unconsumed and can be retried later.
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Receipt not checked: " + e);
        }
    }

    private IInAppBillingService service() throws IabException {
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "Billing service not set up."));
        }
        return service;
    }

    private static void check(int response, String message) throws IabException {
        // Turns any service code other than OK into an IabException that carries the code and this
        // message.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, message));
        }
    }
}
