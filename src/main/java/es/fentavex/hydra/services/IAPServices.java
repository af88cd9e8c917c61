/*
 * Gives native code static calls for in-app purchases and forwards them to a bridge that load()
 * picks reflectively. Results come back to native code through the native methods declared here,
 * each keyed by the caller's objRef. The inner no-op bridge reports setup as successful at once
 * and ignores purchases, so a native purchase flow gets no purchase result.
 */
package es.fentavex.hydra.services;

import android.content.Intent;

import es.fentavex.hydra.services.interfaces.IAPServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.List;

/**
 * Loads the In App Purchase Services bridge and exposes its available methods
 * to native counterpart to call through JNI.
 * It also holds all the native methods to call C++ functions.
 */

public class IAPServices {
    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformIAPServices";
    /**
     * It starts as the no-op bridge, and loadService keeps that bridge when the extension class
     * cannot be created.
     */
    private static IAPServicesBridge mIapServices = new EmptyIAPServicesBridge();

    protected static ServiceBridge load ()
    {
        mIapServices = HydraServices.loadService(EXT_CLASS, mIapServices);
        return mIapServices;
    }

    /**
     * This returns nothing. Success or failure reaches native code later through the callbacks
     * below, if the bridge sends them.
     */
    public static void startSetup(String serverURL, String[] sku, String version, long objRef) {
        mIapServices.startSetup(serverURL, sku, version, objRef);
    }

    public static void startPurchase(String sku, long objRef) {
        mIapServices.startPurchase(sku, objRef);
    }

    public static void updateServerURL(String url) {
        mIapServices.updateServerURL(url);
    }

    public static void onActivityResult(int request, int response, Intent data) {
        mIapServices.onActivityResult(request, response, data);
    }

    /**
     * The no-op bridge returns false for any sku.
     */
    public static boolean isPendingTransaction(String sku) {
        return mIapServices.isPendingTransaction(sku);
    }

    /* Native methods, called from Java */
    public static native void onGetItemsSuccess(long objRef);
    /**
     * The native implementations must be registered before these run. That includes
     * onGetItemsSuccess, which the no-op bridge calls during startSetup.
     */
    public static native void onGetItemsFail(long objRef);
    public static native void onStartSetupFail(long objRef);
    public static native void onUpdateID(String[] sku, String[] freePrice, String[] price, int[] Free, long objRef);
    public static native void onPurchaseItemsCancel(String sku, String info, long objRef);
    public static native void onPurchaseItemsFail(String sku, String info, long objRef);
    public static native void onConsumeMultiItemsSuccess(List<String> skus, List<byte[]> txs, long objRef);
    public static native void onConsumeMultiItemsFail(List<String> skus, List<String> receipts, long objRef);
    public static native void onInitConsumeMultiItemsSuccess(List<String> skus, long objRef);

    private static class EmptyIAPServicesBridge extends IAPServicesBridge {
        /**
         * This calls onGetItemsSuccess with the same objRef right away on the calling thread.
         * Setup looks finished without any item data, and onUpdateID is never sent.
         */
        @Override
        public void startSetup(String serverURL, String[] items, String version, long objRef) {
            onGetItemsSuccess(objRef);
        }

        @Override
        public void startPurchase(String sku, long objRef) {
            // Do nothing
        }

        @Override
        public void updateServerURL(String url) {
            // Do nothing
        }

        /**
         * The no-op bridge ignores the result. HydraServices still reaches the bridge through its
         * own list.
         */
        @Override
        public void onActivityResult(int request, int response, Intent data) {
            // Do nothing
        }

        @Override
        public boolean isPendingTransaction(String sku) {
            return false;
        }
    }
}
