/*
 * Parses one purchase receipt and keeps the raw JSON and its signature unchanged, so checkReceipt
 * can send exactly what the store signed.
 */
package es.fentavex.hydra.ext.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: its JSON receipt and that receipt's
 * signature, kept as given so they can be checked.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String json, String signature) throws JSONException {
        // Malformed JSON throws JSONException, and IabHelper reports it as BAD_RESPONSE.
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mSignature = signature;
        // productId and purchaseToken are required: getString throws JSONException when either is
        // missing.
        mSku = o.getString("productId");
        // orderId is optional and becomes an empty string when absent.
        mOrderId = o.optString("orderId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
