package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play store's in-app billing service interface (version 3, bound with the action
 * "com.android.vending.billing.InAppBillingService.BIND"): only the calls the app's billing helper
 * makes. Answers are Bundles holding "RESPONSE_CODE" (0 = OK) and the lists named below.
 */
public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** skusBundle holds "ITEM_ID_LIST"; the answer holds "DETAILS_LIST", one JSON object per known sku. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The answer holds "BUY_INTENT", a PendingIntent for the store's purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** The answer holds "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST". */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service's side of the binding: a local Binder, found again through asInterface. */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder with no local interface gives null here, unlike AIDL-generated code, which
            // wraps it in a Proxy that calls the other process; this Stub also has no onTransact
            // to dispatch such calls.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
