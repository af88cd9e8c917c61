/*
 * Exposes in-app purchase operations as static calls that forward to one shared bridge object. The
 * bridge starts as the built-in empty implementation and load() replaces it with whatever
 * HydraServices.loadService returns for the class named in EXT_CLASS. Calls made before load()
 * therefore reach the empty bridge. Results go back to native code through the static native
 * methods, which take the same long ptr value the caller supplied.
 */
package es.fentavex.hydra.services;

import android.content.Intent;

import es.fentavex.hydra.services.interfaces.PurchaseServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.List;
import java.util.Map;

public class PurchaseServices {

    /**
     * Immutable holder returned by the native validate method: a numeric code, a message and a
     * payload, read only through its getters.
     */
    public static class ValidationResult {
        private int code;
        private String message;
        private String payload;

        public ValidationResult(int code, String message, String payload) {
            this.code = code;
            this.message = message;
            this.payload = payload;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * Shared target of every forwarding method below; only load() reassigns it.
     */
    private static PurchaseServicesBridge mPurchaseServices = new EmptyPurchaseServicesBridge();

    private static final String EXT_CLASS = "es.fentavex.hydra.ext.iap.PlatformPurchaseServices";

    /**
     * Passes the current bridge to loadService as the second argument, stores whatever comes back,
     * and returns that same object as a ServiceBridge.
     */
    protected static ServiceBridge load() {
        mPurchaseServices = HydraServices.loadService(EXT_CLASS, mPurchaseServices);
        return mPurchaseServices;
    }

    /**
     * The ptr is passed to the bridge unchanged; the native callbacks below take a ptr argument of
     * the same type.
     */
    public static void startSetup(final String[] skus, final long ptr) {
        mPurchaseServices.startSetup(skus, ptr);
    }

    public static void startPurchase(String sku, final long ptr) {
        mPurchaseServices.startPurchase(sku, ptr);
    }

    public static void onActivityResult(int request, int result, Intent data) {
        mPurchaseServices.onActivityResult(request, result, data);
    }

    public static boolean isPendingTransaction(final String transaction) {
        return mPurchaseServices.isPendingTransaction(transaction);
    }

    public static boolean consumeProduct(final String sku, final String token) {
        return mPurchaseServices.consumeProduct(sku, token);
    }

    public static String getGateway() {
        return mPurchaseServices.getGateway();
    }

    /**
     * Native entry points for the results of consuming, setup, item loading, purchases and ID
     * updates; validate is the only one that returns a value.
     */
    public static native void onInitConsumeMultiItemsSuccess(List<String> pendingTransactions, long ptr);
    public static native void onConsumeMultiItemsFail(List<String> productIds, List<Integer> errorCodes, List<String> pendingTransactions, List<String> messages, long ptr);
    public static native void onConsumeMultiItemsSuccess(List<String> productIds, List<Integer> errorCodes, List<String> payloads, List<String> successfulTransactions, List<String> orders, long ptr);

    public static native void onUpdateID(String oldProductIds[], String newProductIds[], String currency[], int priceMicro[], long ptr);
    public static native ValidationResult validate(final String provider, final String payload, String sku, String transaction, Map<String, String> dataMap, long ptr);
    public static native void onPurchaseItemsFail(String pendingTransaction, String message, long ptr);
    public static native void onPurchaseItemsCancel(String pendingTransaction, String message, long ptr);
    public static native void onStartSetupFail(long ptr);
    public static native void onGetItemsSuccess(long ptr);
    public static native void onGetItemsFail(long ptr);

    private static class EmptyPurchaseServicesBridge extends PurchaseServicesBridge {
        @Override
        public void startSetup(final String[] skus, final long ptr) {
            // Reports item loading as succeeded at once, without looking at the skus, so a caller
            // of startSetup still gets a completion callback.
            PurchaseServices.onGetItemsSuccess(ptr);
        }

        @Override
        public void startPurchase(final String sku, final long ptr) {
        }

        @Override
        public void onActivityResult(final int request, final int result, final Intent data) {
        }

        @Override
        public boolean isPendingTransaction(final String transaction) {
            return false;
        }

        @Override
        public boolean consumeProduct(final String sku, final String token) {
            return false;
        }

        @Override
        public String getGateway() {
            // Gateway name reported while the empty bridge is in use.
            return "none";
        }

    }

}
