/*
 * Abstract contract for an in-app purchase bridge: setup and purchases are tied to a native object
 * reference, with a check for pending transactions. onActivityResult is redeclared abstract, so
 * every implementer must handle it instead of inheriting ServiceBridge's empty hook.
 */
package es.fentavex.hydra.services.interfaces;

import android.content.Intent;

/**
 * In-app purchase bridge contract; results reach the native object through IAPServices.
 */
public abstract class IAPServicesBridge extends ServiceBridge {
    public abstract void startSetup(String serverURL, String[] items, String version, long objRef);
    public abstract void startPurchase(String sku, long objRef);
    public abstract void updateServerURL(String url);
    public abstract void onActivityResult(int request, int response, Intent data);
    public abstract boolean isPendingTransaction(String sku);
}
