/*
 * Stand-in for the Google Play Store's in-app billing service (a store app, so it is not
 * rebuilt here). It answers as for a user who has paid nothing: billing is supported,
 * no purchase is owned, and every purchase attempt ends as cancelled by the user.
 * Only a test's own call to setOwnedPurchase makes it report an owned purchase;
 * reset() takes that back.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class PlayStoreBillingService extends Service {

    private static String ownedSku;
    private static String ownedPurchaseData;
    private static String ownedSignature;

    public static synchronized void setOwnedPurchase(String sku, String purchaseData, String signature) {
        ownedSku = sku;
        ownedPurchaseData = purchaseData;
        ownedSignature = signature;
    }

    public static synchronized void reset() {
        ownedSku = null;
        ownedPurchaseData = null;
        ownedSignature = null;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> purchaseData = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (PlayStoreBillingService.class) {
                if (ownedSku != null) {
                    skus.add(ownedSku);
                    purchaseData.add(ownedPurchaseData);
                    signatures.add(ownedSignature);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 1); // the user cancelled
            return bundle;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
