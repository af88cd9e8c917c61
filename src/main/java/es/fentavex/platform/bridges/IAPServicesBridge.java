package es.fentavex.platform.bridges;

import android.content.Intent;

/**
 * Store billing bridge. Methods report errors through the callback matching callBackId instead of
 * throwing.
 */
public abstract class IAPServicesBridge {

	/**
	 * Performs the purchase of the given productId
	 * @param productId Id of the product or all to get a list of available purchases 
	 * @param callBackId the ID to use for calling the callback back
	 * @return void
	 * @throws shouldn't throw exceptions. Errors are passed via the callback
	 */
	public abstract void startPurchase(String productId, long callBackId);
	
	/**
	 * Initializes the IAPServices
	 * @param publicKey public key of the store
	 * @param skuList list of available products
	 * @param callBackId the ID to use for calling the callback back
	 * @return void
	 * @throws shouldn't throw exceptions. Errors are passed via the callback
	 */
	public abstract void startSetup(String publicKey, String[] skuList, long callBackId);
	
	/**
	 * Updates the server URL for checking the receipts
	 * @param receiverURL URL to send the receipts to
	 * @return void
	 * @throws shouldn't throw exceptions. Errors are passed via the callback
	 */
	abstract public void updateServerURL(String receiverURL);

	/**
	 * The host activity must forward its results here so the purchase flow can complete.
	 */
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
}
