/*
 * Bridges in-app billing between IabHelper and native code, reporting every outcome through
 * IAPServices static callbacks tagged with cppPointer. A first startSetup runs the helper's async
 * setup and then an async inventory query. A repeated call after success queries the inventory
 * synchronously instead. Owned purchases found by the async query and each newly bought item are
 * consumed through one shared multi-consume listener. mPendingTransactions holds SKUs from
 * detection until a successful consume. onCreate must run first because it creates the helper.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.ext.iap.IabException;
import es.fentavex.hydra.ext.iap.IabHelper;
import es.fentavex.hydra.ext.iap.IabResult;
import es.fentavex.hydra.ext.iap.Inventory;
import es.fentavex.hydra.ext.iap.Purchase;
import es.fentavex.hydra.ext.iap.SkuDetails;
import es.fentavex.hydra.services.IAPServices;
import es.fentavex.hydra.services.interfaces.IAPServicesBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlatformIAPServices extends IAPServicesBridge { 

    private IabHelper mIabHelper;
    /**
     * Set true only by a successful async setup, and cleared again when a later synchronous query
     * throws, so the next startSetup falls back to the full setup path.
     */
    private boolean mSetupDone = false;
    /**
     * Copy of the requested SKUs, read later by the setup listener when it builds its query list.
     */
    private String[] ids;
    private Activity mActivity;
    /**
     * Handle passed back on every IAPServices call; startSetup and startPurchase overwrite it, so
     * listeners report to whichever handle was stored last, not the one current when their
     * operation began.
     */
    private long cppPointer;
    /**
     * SKU of the most recent purchase flow, used to label fail and cancel reports.
     */
    private String currentSku;

    /**
     * A set, so a SKU seen twice is stored once; entries are removed only by a successful consume,
     * so SKUs whose consume failed stay pending.
     */
    private HashSet<String> mPendingTransactions = new HashSet<String>();

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        mActivity = context;
        mIabHelper = new IabHelper(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow is started for a result on the activity, so its result arrives here
        // and is handed to the helper to finish the flow.
        mIabHelper.handleActivityResult(requestCode, resultCode, data); 
    }
    
    @Override
    public void startSetup(String serverURL, String[] ids, String versionCode, long cppPointer) {
        this.cppPointer = cppPointer;
        // Cloned so later changes to the caller's array cannot alter the list the async setup
        // listener reads.
        this.ids = ids.clone();
        if(mSetupDone) {
            // If we call this method again we have to be sure that the setup has
            // not failed last time
            updateServerURL(serverURL);

            List<String> moreSkus = new ArrayList<String>();
            for (int i = 0; i < this.ids.length; i++) {
                moreSkus.add(this.ids[i]);
            }
            
            try{
                // Blocking query on the calling thread; unlike the async path it does not consume
                // owned purchases, and it reports items success directly.
                Inventory inv = mIabHelper.queryInventory (true, moreSkus);
                if (inv == null) {
                    IAPServices.onStartSetupFail(cppPointer);
                } else {
                    updateSkus(inv.getAllSkuDetails());
                    IAPServices.onGetItemsSuccess(cppPointer);
                }
            } catch (IabException e) { 
                // The setup has failed before..
                mSetupDone = false;
                IAPServices.onStartSetupFail(cppPointer);
            }
        } else {
            // The setup comes from the initial call 
            mIabHelper.startSetup(serverURL, versionCode, mSetupFinished);
        }
    }
    
    /**
     * Flattens details into four parallel arrays sharing one index, e.g. two SKUs give arrays of
     * length 2 where index 1 of each describes the second SKU; an empty list sends no update at
     * all.
     */
    private void updateSkus(List<SkuDetails> skus) {
        if (!skus.isEmpty()) {
            int skusSize = skus.size();
            String [] ids = new String[skusSize];
            String [] titles = new String[skusSize];
            String [] prices = new String[skusSize];
            int [] pricesValue = new int[skusSize];

            for (int i = 0; i < skusSize; i++) {
                SkuDetails detail = skus.get(i);
                ids[i] = detail.getSku();
                titles[i] = detail.getTitle();
                prices[i] = detail.getPrice();
                pricesValue[i] = detail.getVPrice();
            }

            IAPServices.onUpdateID(ids, titles, prices, pricesValue, cppPointer);
        }
    }
    
    /**
     * On failure reports setup failure and leaves mSetupDone false; on success marks setup done
     * before starting the async inventory query for the stored ids.
     */
    IabHelper.OnIabSetupFinishedListener mSetupFinished =
            new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    List<String> moreSkus = new ArrayList<String>();
                    for (int i = 0; i < ids.length; i++) {
                        moreSkus.add(ids[i]);
                    }
                    
                    if (!result.isSuccess()) {
                        IAPServices.onStartSetupFail(cppPointer);
                    } else {
                        mSetupDone = true;
                        mIabHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
                    }
                }
            };

    /**
     * A failed query or null inventory reports items failure. Otherwise SKU details are published
     * first; if purchases are owned, the consume listener reports instead of onGetItemsSuccess.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                        Inventory inventory) {

                    if (result.isFailure() || inventory == null) {
                        IAPServices.onGetItemsFail(cppPointer);
                    } else {
                        updateSkus(inventory.getAllSkuDetails());
                        
                        if (!inventory.getAllPurchases().isEmpty()) {
                            for (Purchase purchase : inventory.getAllPurchases()) {
                                // Marking before consuming keeps isPendingTransaction true for
                                // these SKUs until the consume listener removes them.
                                mPendingTransactions.add(purchase.getSku());
                            }
                            mIabHelper.consumeAsync(inventory.getAllPurchases(), mConsumeMultiFinishedListener);
                        } else {
                            IAPServices.onGetItemsSuccess(cppPointer);
                        }
                    }
                }
            };
        
    @Override
    public void startPurchase(String sku, long cppPointer) {
        this.cppPointer = cppPointer;
        currentSku = sku;
        // The fixed request code tags this flow; its result comes back through onActivityResult.
        mIabHelper.launchPurchaseFlow(mActivity, sku, 123, mPurchaseFinishedListener);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                String sku, Purchase purchase) 
        {
            if (sku == ""){
                sku = currentSku;
            }
            if (sku != currentSku) {
                assert false;
                currentSku = sku;
            }
            // The consume listener works on lists, so the single purchase is wrapped in one.
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            
            // Both the failure and the cancel report use currentSku rather than the purchase's
            // SKU.
            if (result.isFailure()) {
                // -1005 and 1 are reported as a cancellation instead of a failure
                if (result.getResponse() != -1005 && 
                    result.getResponse() != 1
                    ) 
                {
                    IAPServices.onPurchaseItemsFail(
                            currentSku, result.getMessage(), cppPointer);
                } else {
                    IAPServices.onPurchaseItemsCancel(
                            currentSku, result.getMessage(), cppPointer);
                }
            } else {
                // A successful purchase is only reported once consumed; the consume listener sends
                // success or failure.
                mPendingTransactions.add(purchase.getSku());
                mIabHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
            }
        }
    };   
    
    /**
     * Walks results and purchases in step, so the nth result must belong to the nth purchase and
     * the purchase list must be at least as long. It sends at most two calls: e.g. three purchases
     * with two consumed give one success call with two SKUs and one fail call with one.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener =
            new IabHelper.OnConsumeMultiFinishedListener() {
                public void onConsumeMultiFinished(List<Purchase> purchases,
                        List<IabResult> results) {
                    
                    List<String>     successSkus     = new ArrayList<String>();
                    List<byte[]>     successPayloads = new ArrayList<byte[]>();
                    List<String>     failedSkus      = new ArrayList<String>();
                    List<String>     errorMessages   = new ArrayList<String>();
                    
                    Iterator<IabResult> itr = results.iterator();
                    Iterator<Purchase> itp = purchases.iterator();
                    while (itr.hasNext()) {
                        IabResult tresult  = itr.next();
                        Purchase tpurchase = itp.next();
                        if (tresult.isSuccess()) {
                            mPendingTransactions.remove(tpurchase.getSku());
                            successSkus.add(tpurchase.getSku());
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            successPayloads.add(tresult.getPayload().getBytes());
                        } else {
                            failedSkus.add(tpurchase.getSku());
                            errorMessages.add(tresult.getMessage());
                        }
                    }
                    
                    if (!successSkus.isEmpty()) {
                        IAPServices.onConsumeMultiItemsSuccess(successSkus, successPayloads, cppPointer);
                    }
                    
                    if (!failedSkus.isEmpty()) {
                        IAPServices.onConsumeMultiItemsFail(failedSkus, errorMessages, cppPointer);
                    }
                }
            };

    @Override
    public void updateServerURL(String url) {
        mIabHelper.setServerURL(url);
    }

    @Override
    public boolean isPendingTransaction(String sku) {
        return mPendingTransactions.contains(sku);
    }
}
