/*
 * Holds the results of one inventory query: product details and owned purchases, each keyed by
 * sku. IabHelper fills the package-private maps.
 */
package es.fentavex.hydra.ext.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Products' details and owned purchases from one inventory query, each keyed by sku.
 */
public class Inventory {
    /**
     * LinkedHashMap keeps the order of the query, so the lists below follow the service's order.
     */
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public List<SkuDetails> getAllSkuDetails() {
        // Returns a new list each time, so changing it leaves the inventory as it was.
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /** The owned purchase of sku, or null. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
