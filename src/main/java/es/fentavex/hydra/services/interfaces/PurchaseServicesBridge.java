/*
 * Abstract purchase bridge keyed by SKU and a native pointer, covering setup, purchase, consuming
 * a product with its token, pending checks and the gateway name. Implementers must supply their
 * own onActivityResult because it is redeclared abstract.
 */
package es.fentavex.hydra.services.interfaces;

import android.content.Intent;

/**
 * Purchase bridge contract; results reach the native object through PurchaseServices.
 */
public abstract class PurchaseServicesBridge extends ServiceBridge {
    public abstract void startSetup(String[] skus, long ptr);
    public abstract void startPurchase(String sku, long ptr);
    public abstract void onActivityResult(int request, int result, Intent data);
    public abstract boolean isPendingTransaction(String transaction);
    public abstract boolean consumeProduct(String sku, String token);
    public abstract String getGateway();
}
