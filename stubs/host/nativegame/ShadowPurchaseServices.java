/*
 * Purchase results are only logged with all their arguments, and no native code runs. The one
 * exception is validate, which asks NativeGame for a test-supplied answer.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of PurchaseServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.PurchaseServices.class)
public class ShadowPurchaseServices {
    @Implementation
    protected static void onInitConsumeMultiItemsSuccess(List<String> pendingTransactions, long ptr) {
        NativeGame.record("PurchaseServices.onInitConsumeMultiItemsSuccess", pendingTransactions, ptr);
    }

    @Implementation
    protected static void onConsumeMultiItemsFail(List<String> productIds, List<Integer> errorCodes, List<String> pendingTransactions, List<String> messages, long ptr) {
        NativeGame.record("PurchaseServices.onConsumeMultiItemsFail", productIds, errorCodes, pendingTransactions, messages, ptr);
    }

    @Implementation
    protected static void onConsumeMultiItemsSuccess(List<String> productIds, List<Integer> errorCodes, List<String> payloads, List<String> successfulTransactions, List<String> orders, long ptr) {
        NativeGame.record("PurchaseServices.onConsumeMultiItemsSuccess", productIds, errorCodes, payloads, successfulTransactions, orders, ptr);
    }

    @Implementation
    protected static void onUpdateID(String[] oldProductIds, String[] newProductIds, String[] currency, int[] priceMicro, long ptr) {
        NativeGame.record("PurchaseServices.onUpdateID", oldProductIds, newProductIds, currency, priceMicro, ptr);
    }

    /**
     * The verdict comes from the answer a test registered for this call, not from native
     * validation. That answer must be a ValidationResult, or the cast below throws.
     */
    @Implementation
    protected static es.fentavex.hydra.services.PurchaseServices.ValidationResult validate(String provider, String payload, String sku, String transaction, Map<String, String> dataMap, long ptr) {
        Object answer = NativeGame.answer("PurchaseServices.validate", provider, payload, sku, transaction, dataMap, ptr);
        // Without a test's own answer the game refuses (any code but 0; the caller reads the code).
        return answer != null ? (es.fentavex.hydra.services.PurchaseServices.ValidationResult) answer
                : new es.fentavex.hydra.services.PurchaseServices.ValidationResult(-1, "refused", null);
    }

    @Implementation
    protected static void onPurchaseItemsFail(String pendingTransaction, String message, long ptr) {
        NativeGame.record("PurchaseServices.onPurchaseItemsFail", pendingTransaction, message, ptr);
    }

    @Implementation
    protected static void onPurchaseItemsCancel(String pendingTransaction, String message, long ptr) {
        NativeGame.record("PurchaseServices.onPurchaseItemsCancel", pendingTransaction, message, ptr);
    }

    @Implementation
    protected static void onStartSetupFail(long ptr) {
        NativeGame.record("PurchaseServices.onStartSetupFail", ptr);
    }

    @Implementation
    protected static void onGetItemsSuccess(long ptr) {
        NativeGame.record("PurchaseServices.onGetItemsSuccess", ptr);
    }

    @Implementation
    protected static void onGetItemsFail(long ptr) {
        NativeGame.record("PurchaseServices.onGetItemsFail", ptr);
    }
}
