package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play store app's billing service (the binder a bind to
 * "com.android.vending.billing.InAppBillingService.BIND" returns) and its purchase screen. It sells
 * the products a test or run adds; the purchase screen answers "not paid" (canceled) unless the
 * test's own markPaid call said the user pays for that sku. A paid purchase stays owned until it is
 * consumed. It makes no signature: purchases carry an empty one.
 */
public class InAppBillingStore extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private final Set<String> paid = new HashSet<String>();
    private String screenSku;
    private int orders;

    public InAppBillingStore(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String sku, String title, String price, long priceMicros) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("price", price).put("price_amount_micros", priceMicros));
    }

    /** The user pays for the next purchase of sku (a test's own call). */
    public synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    /**
     * Closes the purchase screen opened by the last getBuyIntent: fills data as the screen's result
     * and returns its result code.
     */
    public synchronized int closePurchaseScreen(Intent data) throws JSONException {
        String sku = screenSku;
        screenSku = null;
        if (sku == null || !paid.remove(sku)) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        orders++;
        JSONObject purchase = new JSONObject().put("orderId", "order." + orders).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token." + orders);
        owned.put(sku, purchase);
        // Unlike the Play store, the purchase data leaves out the developerPayload given to
        // getBuyIntent, which the real service echoes back.
        data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
        return Activity.RESULT_OK;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only apiVersion 3 or more with type "inapp" gives 0; "subs" gives 3 here, whereas the
        // Play store answers 0 for subscriptions where it supports them.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        // The type argument is not checked and every product is "inapp", so a "subs" query gets
        // in-app products here, unlike the Play store.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return answer(4);
        }
        if (owned.containsKey(sku)) {
            return answer(7);
        }
        screenSku = sku;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle answer = answer(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuationToken are ignored and every owned purchase comes in one answer with
        // no "INAPP_CONTINUATION_TOKEN", where the Play store can split a long list over pages.
        ArrayList<String> skus = new ArrayList<String>(owned.keySet());
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
