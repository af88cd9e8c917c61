/*
 * Connects the in-app billing helper IabHelper to the native IAPServices callbacks, and every
 * callback carries the stored cppPointer. The first startSetup runs the helper's setup. Its
 * listener then queries the given ids asynchronously, reports each item's details, and consumes
 * any owned purchases before it reports success. Later startSetup calls query synchronously
 * instead. startPurchase launches the purchase flow, and the activity must forward
 * onActivityResult so that the helper can complete it.
 */
package es.fentavex.android.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.vending.billing.IInAppBillingService;

import es.fentavex.platform.IAPServices;
import es.fentavex.platform.bridges.IAPServicesBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AndroidIAP extends IAPServicesBridge
{
	ServiceConnection[]		mServiceConnections;
	IInAppBillingService 	mService;
	Activity					 	mActivity;
	int 							mRequestCode;
	String 						mPurchasingItemType;

	IabHelper mIabHelper;
	String[] skus;
	/**
	 * Set only after an asynchronous setup succeeds, and cleared when a synchronous query throws,
	 * so the next startSetup runs the full setup again.
	 */
	boolean mSetupDone = false;
	/**
	 * Overwritten by each startSetup and startPurchase, so pending callbacks report to the most
	 * recent pointer.
	 */
	private long cppPointer;

	public AndroidIAP (Activity activity) 
	{
		mActivity = activity;
		mIabHelper = new IabHelper(mActivity);
	}

	//Handle activity result
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	IabHelper.OnIabSetupFinishedListener mSetupFinished = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result)
		{
			List<String> moreSkus = new ArrayList<String>();
			// Reads the skus field, which startSetup fills before it starts the helper setup.
			for(int i = 0; i < skus.length; i++)
			{
				moreSkus.add(skus[i]);
			}
			if (!result.isSuccess()) {
				IAPServices.onStartSetupFail(cppPointer);
			}else
			{
				mSetupDone = true;
				mIabHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
			}
		}
	};
	
	// Reports the queried item details and consumes any pending purchases
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{		
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (result.isFailure() || inventory == null) {
				IAPServices.onGetItemsFail(cppPointer);
		        return;
		 	}else
			{
				Iterator<SkuDetails> it = inventory.getAllSkuDetails().iterator();
				while(it.hasNext())
				{
					SkuDetails detail = it.next();
					IAPServices.onUpdateID(detail.getSku(), detail.getTitle(), detail.getPrice(), detail.getVPrice(), cppPointer);
				}
				
				// When purchases are owned, the outcome arrives through the consume listener
				// (onConsumeMultiItems*) instead of onGetItemsSuccess.
				if(!inventory.getAllPurchases().isEmpty())
					mIabHelper.consumeAsync(inventory.getAllPurchases(), mConsumeMultiFinishedListener);
				else
					IAPServices.onGetItemsSuccess(cppPointer);
		    }
		}
	};
	
	//Callback launched after the purchase transaction
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			List<Purchase> purchases = new ArrayList<Purchase>();
			// Wrapped in a one-element list because consumeAsync takes a list.
			purchases.add(purchase);
			if (result.isFailure()) {
				IAPServices.onPurchaseItemsFail(cppPointer);
			}else
			{
				mIabHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
			}
		}
		
	};
	//Callback launched after manual consumption
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{    	
			// Sized for every purchase but filled from index 0 with successes only. With 3
			// purchases of which 2 are consumed, slots 0 and 1 hold skus, slot 2 stays null, and
			// the array is reported as a success.
			String[] skus = new String[purchases.size()];
			int i = 0;
			Iterator<IabResult> itr = results.iterator();
			Iterator<Purchase> 	itp = purchases.iterator();
			// Advances both iterators together, which relies on there being one result for each
			// purchase.
			while(itr.hasNext())
			{
				IabResult result = itr.next();
				Purchase purchase = itp.next();
				if(result.isSuccess())
				{
					skus[i] = purchase.getSku();
					i++;
				}
			}
			// Fails only when no purchase at all was consumed.
			if(i == 0)
			{
				IAPServices.onConsumeMultiItemsFail(cppPointer);
			}
			else
				IAPServices.onConsumeMultiItemsSuccess(skus, cppPointer);
		}
	};
	
	public void startSetup(String serverURL, String[] ids, long cppPointer)
	{
		this.cppPointer = cppPointer;
		// Cloned so that later changes to the caller's array don't alter the ids used by the
		// callbacks.
		skus = ids.clone();
		

		if(mSetupDone)
		{
			List<String> moreSkus = new ArrayList<String>();
			for(int i = 0; i < skus.length; i++)
			{
				moreSkus.add(skus[i]);
			}
			try
			{
				// Blocks the calling thread. Owned purchases are not consumed on this path.
				Inventory inv = mIabHelper.queryInventory(true, moreSkus);
				
				if(inv == null)
					IAPServices.onStartSetupFail(cppPointer);
				else
				{
					Iterator<SkuDetails> it = inv.getAllSkuDetails().iterator();
					while(it.hasNext())
					{
						SkuDetails detail = it.next();
						IAPServices.onUpdateID(detail.getSku(), detail.getTitle(), detail.getPrice(), detail.getVPrice(), cppPointer);
					}
					IAPServices.onGetItemsSuccess(cppPointer);
				}
			
			}
			catch(IabException e)
			{
				mSetupDone = false;
				IAPServices.onStartSetupFail(cppPointer);
			}
		}
		else
		{
			mIabHelper.startSetup(serverURL, mSetupFinished);
		}
	}
	
	public void updateServerURL(String url)
	{
		mIabHelper.setServerURL(url);
	}
	
	public void startPurchase(String sku, long cppPointer)
	{
		this.cppPointer = cppPointer;
		mIabHelper.launchPurchaseFlow(mActivity, sku, 123, mPurchaseFinishedListener);
	}
}
