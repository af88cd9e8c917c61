/*
 * Parses one product's details from the billing service's JSON.
 */
package es.fentavex.hydra.ext.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them.
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;
    private final int mPriceMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Only productId is required. A missing title or price becomes an empty string.
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
        // A price of 0.99 arrives as 990000 micros. The value is 0 when the field is absent, and
        // it is cast to int.
        mPriceMicros = (int) o.optLong("price_amount_micros");
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    /** The formatted price, with its currency. */
    public String getPrice() { return mPrice; }
    /** The price's value in millionths of its currency unit. */
    public int getVPrice() { return mPriceMicros; }
}
