/*
 * Each store callback only goes to NativeGame's log with its arguments as passed, and no native
 * code runs, so SKUs, prices, receipts and failures are recorded but never reach the game.
 */
package nativegame;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native-game stand-in for the native methods of IAPServices: each call goes to NativeGame's log.
 */
@Implements(es.fentavex.hydra.services.IAPServices.class)
public class ShadowIAPServices {
    @Implementation
    protected static void onGetItemsSuccess(long objRef) {
        NativeGame.record("IAPServices.onGetItemsSuccess", objRef);
    }

    @Implementation
    protected static void onGetItemsFail(long objRef) {
        NativeGame.record("IAPServices.onGetItemsFail", objRef);
    }

    @Implementation
    protected static void onStartSetupFail(long objRef) {
        NativeGame.record("IAPServices.onStartSetupFail", objRef);
    }

    @Implementation
    protected static void onUpdateID(String[] sku, String[] freePrice, String[] price, int[] Free, long objRef) {
        NativeGame.record("IAPServices.onUpdateID", sku, freePrice, price, Free, objRef);
    }

    @Implementation
    protected static void onPurchaseItemsCancel(String sku, String info, long objRef) {
        NativeGame.record("IAPServices.onPurchaseItemsCancel", sku, info, objRef);
    }

    @Implementation
    protected static void onPurchaseItemsFail(String sku, String info, long objRef) {
        NativeGame.record("IAPServices.onPurchaseItemsFail", sku, info, objRef);
    }

    @Implementation
    protected static void onConsumeMultiItemsSuccess(List<String> skus, List<byte[]> txs, long objRef) {
        NativeGame.record("IAPServices.onConsumeMultiItemsSuccess", skus, txs, objRef);
    }

    @Implementation
    protected static void onConsumeMultiItemsFail(List<String> skus, List<String> receipts, long objRef) {
        NativeGame.record("IAPServices.onConsumeMultiItemsFail", skus, receipts, objRef);
    }

    @Implementation
    protected static void onInitConsumeMultiItemsSuccess(List<String> skus, long objRef) {
        NativeGame.record("IAPServices.onInitConsumeMultiItemsSuccess", skus, objRef);
    }
}
