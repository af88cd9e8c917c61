/*
 * Connects Google Play in-app billing, through IabHelper, to the native layer, and reports each
 * outcome through static PurchaseServices calls. onCreate builds the helper, so it must run before
 * any other method. On the first startSetup the helper is set up; the setup listener then queries
 * the inventory asynchronously. The inventory listener reports SKU details and consumes every
 * purchase already owned. A completed purchase is also consumed, and the consume listener splits
 * the results into success and failure reports. cppPointer and mPendingTransactions are shared by
 * all of these callbacks.
 */
package es.fentavex.hydra.ext.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.services.PurchaseServices;
import es.fentavex.hydra.services.interfaces.PurchaseServicesBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Google Play purchase services, backed by IabHelper. Results are reported
// to the native layer through PurchaseServices.
public class PlatformPurchaseServices extends PurchaseServicesBridge implements IabHelper.IPurchaseValidator
{
	private static final String GATEWAY_NAME = "google_play";
	
	private Activity mActivity;
	
	@Override
	public void onCreate(Activity act, Bundle savedInstanceState)
	{
		// The activity is kept because launchPurchaseFlow needs it. mIabHelper stays null until
		// this runs.
		mActivity = act;
		//Create a new IABHelper instance
		mIabHelper = new IabHelper(act, this);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper needs this result to finish the purchase flow that startPurchase starts with
		// request code 123.
		mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}	
	
	// The helper object
	private IabHelper mIabHelper;
	
	/**
	 * The ids from the latest startSetup are kept here because the setup listener reads them
	 * later, after the asynchronous setup ends.
	 */
	private String[] skus;
	
	// Have we finish the on start setup
	private boolean mSetupDone = false;
		
	// Skus whose purchases are not consumed yet
	private HashSet<String> mPendingTransactions = new HashSet<String>();

	// cpp pointer to a callback object
	private long cppPointer;
	
	/**
	 * The five lists run in parallel, so index i in each list describes the same consumed
	 * purchase.
	 */
	private class ConsumedItemsData {
		public List<String> skus = new ArrayList<String>();
		public List<Integer> responseCodes = new ArrayList<Integer>();
		public List<String> orderIds = new ArrayList<String>();
		public List<String> payloads = new ArrayList<String>();
		public List<String> messages = new ArrayList<String>();
		
		public ConsumedItemsData() {}
		
		public void add(Purchase purchase, IabResult result) {
			skus.add(purchase.getSku());
			orderIds.add(purchase.getOrderId());
      		responseCodes.add(result.getResponse());
      		payloads.add(result.getPayload());
      		messages.add(result.getMessage());
		}
		
		public boolean isEmpty() {
			return skus.isEmpty();
		}
	}

	//Populate the store with current device products information
	@Override
	public void startSetup (String[] ids, long cppPointer)
	{
		// Each call replaces the pointer, so every callback that fires later reports to the most
		// recent caller.
		this.cppPointer = cppPointer;
		this.skus = ids.clone();
	
		// Once setup has succeeded, the inventory is queried synchronously and success is reported
		// straight away. This branch only refreshes SKU details and does not consume owned
		// purchases.
		if (mSetupDone == true) {
			List<String> moreSkus = new ArrayList<String>();
			for (int i = 0; i < skus.length; i++)
				moreSkus.add(skus[i]);
			try {
				Inventory inv = mIabHelper.queryInventory(true, moreSkus);		
				if (inv == null) {
					PurchaseServices.onStartSetupFail (cppPointer);
				}
				else {
					updateSkus(inv.getAllSkuDetails());
					PurchaseServices.onGetItemsSuccess(cppPointer);
				}
			} 
			catch (IabException e) {
				// Clearing the flag makes the next startSetup run the full helper setup again.
				mSetupDone = false;
				PurchaseServices.onStartSetupFail (cppPointer);
			}
		}
		else 
			mIabHelper.startSetup(mSetupFinished);
	}

	
	// Callback for when we finish setup, request item details
    IabHelper.OnIabSetupFinishedListener mSetupFinished = new IabHelper.OnIabSetupFinishedListener() {
    	@Override
    	public void onIabSetupFinished(IabResult result) {
    		if (!result.isSuccess()) {
				PurchaseServices.onStartSetupFail (cppPointer);
    		}
    		else {
    			List<String> moreSkus = new ArrayList<String>();
    			for (int i = 0; i < skus.length; i++)
    				moreSkus.add(skus[i]);
    			// The flag is set before the query starts, so any later startSetup takes the
    			// synchronous branch, even if this query fails.
    			mSetupDone = true;
		        mIabHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);		        
    		}
    	}
    };
    
    private void updateSkus (List<SkuDetails> skus)
    {
		// An empty list sends nothing to onUpdateID.
		if (!skus.isEmpty()) {
			int skusSize = skus.size();
			String[] ids = new String[skusSize];
			String[] titles = new String[skusSize];
			String[] prices = new String[skusSize];
			int[] pricesValue = new int[skusSize];
			for (int i = 0; i < skusSize; i++)
			{
				SkuDetails detail = skus.get(i);
				ids[i] = detail.getSku();
				titles[i] = detail.getTitle();
				prices[i] = detail.getPrice();
				pricesValue[i] = detail.getVPrice();
			}			
			PurchaseServices.onUpdateID (ids, titles, prices, pricesValue, cppPointer);
		}	
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			//Check that the query worked
			if (result.isFailure() || inventory == null) {
				PurchaseServices.onGetItemsFail (cppPointer);
			}
			else {

	        	//Update product information
	        	updateSkus (inventory.getAllSkuDetails());
	
	
	        	//Consume every purchase we haven't received the receipt
	        	if (!inventory.getAllPurchases().isEmpty()) {
					// Each owned SKU is marked pending until the consume listener sees a
					// successful result for it. A SKU whose consume fails stays pending.
					for (Purchase p : inventory.getAllPurchases()) {
						mPendingTransactions.add(p.getSku());
					}

					// onGetItemsSuccess is not sent on this path. The consume listener reports the
					// outcome instead.
					mIabHelper.consumeAsync(inventory.getAllPurchases(), mConsumeMultiFinishedListener);					
	        	}
	        	else {
	        		PurchaseServices.onGetItemsSuccess (cppPointer);
	        	}
			}		        
        }
    };
   
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
    	 @Override
    	 public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
    		ConsumedItemsData successItems = new ConsumedItemsData();
    		ConsumedItemsData failedItems = new ConsumedItemsData();
    		// The loop follows the results and takes one purchase for each, so it relies on both
    		// lists having the same length and order.
    		Iterator<IabResult> itr = results.iterator();
    		Iterator<Purchase> itp = purchases.iterator();
    		while (itr.hasNext()) {
    			IabResult result = itr.next(); 
    			Purchase purchase = itp.next();
    			if (result.isSuccess()) {
    				mPendingTransactions.remove(purchase.getSku());
    				successItems.add(purchase, result);
    			}
    			else {
    				failedItems.add (purchase, result);
    			}
    		}
    		// callbacks
    		if (!successItems.isEmpty()) {
    			// Only the success report carries payloads, which come from the IabResult that
    			// validate returned for each purchase.
    			PurchaseServices.onConsumeMultiItemsSuccess(successItems.skus, successItems.responseCodes,
    	        			successItems.orderIds, successItems.messages, successItems.payloads, cppPointer);
    		}
    		if (!failedItems.isEmpty()) {
    			PurchaseServices.onConsumeMultiItemsFail(failedItems.skus, failedItems.responseCodes,
    	        			failedItems.orderIds, failedItems.messages, cppPointer);
    		}    		  		
    	  }
	};
    
	// Start the Billing flow
    @Override
	public void startPurchase (String sku, long cppPointer)
    {
    	this.cppPointer = cppPointer;
		// The result is handled by a listener bound to the requested sku
        mIabHelper.launchPurchaseFlow(mActivity, sku, 123, new PurchaseFinishedListener(sku));
    }

    // Callback for when a purchase is finished
    private class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener 
    {
    	private String targetSku;
    	
    	public PurchaseFinishedListener(String sku)
    	{
    		targetSku = sku;
    	}
    	
        @Override
        public void onIabPurchaseFinished(IabResult result, String sku, Purchase purchase) 	            
        {
        	// When the helper reports an empty SKU, the SKU that this listener was created for is
        	// used instead.
        	if (sku.isEmpty())
        		   sku = targetSku;
        	
            if (result.isFailure()) {
                // -1005: cancelled in the helper, 1: cancelled by the user in Google Play
                if (result.getResponse() == -1005 || result.getResponse() == 1) {
                	PurchaseServices.onPurchaseItemsCancel(sku, result.getMessage(), cppPointer);
                }
                else {                
                	PurchaseServices.onPurchaseItemsFail(sku, result.getMessage(), cppPointer);
                }
                return;
            }
            else {
                List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                // The SKU is marked pending before consumption, so isPendingTransaction returns
                // true until the consume succeeds.
                mPendingTransactions.add(sku);
                mIabHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
            }
        }
    }
    
	
    // Check if the transation is pending or has been already consumed
    @Override
	public boolean isPendingTransaction (String sku) {
    	// A SKU counts as pending from the time its purchase is found or completed until a consume
    	// for it succeeds.
    	return mPendingTransactions.contains(sku);
    }

    // Consumes the owned purchase of the given sku, if there is one
    @Override
   	public boolean consumeProduct (String sku, String orderId) {
    	boolean consumed = false;
    	try {
			// This is a synchronous query without SKU details. The result is true only when a
			// purchase for the SKU is owned and consume throws no IabException, and any
			// IabException yields false.
			Inventory purchases = mIabHelper.queryInventory(false, null);
			Purchase toConsume = purchases.getPurchase(sku);
			if (toConsume != null) {
				mIabHelper.consume(toConsume);
				consumed = true;
			}
		} 
    	catch (IabException e) {
			e.printStackTrace();
		}
    	return consumed;
    }

	@Override
	public String getGateway() {
		return GATEWAY_NAME;
	}

	@Override
	public IabResult validate (Purchase purchase)
	{
		Map<String, String> extraInfo = new HashMap<String, String>();
		// Validation is left to the native side, with an empty extraInfo map. A returned code of 0
		// makes the IabResult a success.
		PurchaseServices.ValidationResult result = PurchaseServices.validate(purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), extraInfo, cppPointer);
		return  new IabResult(result.getCode(), result.getMessage(), result.getPayload());
	}
}
