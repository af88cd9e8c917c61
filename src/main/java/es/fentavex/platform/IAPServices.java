/*
 * Static facade over an IAPServicesBridge for store purchases. init stores the bridge; startSetup
 * passes the server URL, item ids and native pointer; startPurchase buys one item; activity
 * results are forwarded. The native methods report item details and the setup, listing, purchase
 * and consume outcomes back to native code, each with the pointer.
 */
package es.fentavex.platform;

import android.content.Intent;

import es.fentavex.platform.bridges.IAPServicesBridge;

import java.util.List;

public class IAPServices {
	private static IAPServicesBridge mIapServices;

	public static void init(IAPServicesBridge iapServices){
		mIapServices = iapServices;
	}
	/**
	 * init must run first, and the pointer is forwarded unchanged.
	 */
	public static void startSetup(String mServerURL, String[] itemIDs, long polluxPointer){
		mIapServices.startSetup(mServerURL, itemIDs, polluxPointer);
	}
	public static void startPurchase(String itemId, long polluxPointer){
		mIapServices.startPurchase(itemId, polluxPointer);
	}
	public static void updateServerURL(String url){
		mIapServices.updateServerURL(url);
	}
	
	// --------------------------------------------------

	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		mIapServices.onActivityResult(requestCode, resultCode, data);
	}

	// --------------------------------------------------
	
	public static native void	onUpdateID(final String id, final String price, final String name, final int type, final long polluxPointer);
	public static native void	onGetItemsSuccess(final long polluxPointer);
	public static native void	onGetItemsFail(final long polluxPointer);
	public static native void	onPurchaseItemsFail(final long polluxPointer);
	public static native void	onStartSetupFail(final long polluxPointer);
	
	// --------------------------------------------------
	public static native void onConsumeMultiItemsSuccess(final String[] items, final long polluxPointer);
	public static native void onConsumeMultiItemsFail(final long polluxPointer);
	/**
	 * Takes a List<String>, while onConsumeMultiItemsSuccess takes a String array.
	 */
	public static native void onInitConsumeMultiItemsSuccess(final List<String> items, final long polluxPointer);

}
