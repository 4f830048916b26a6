// Stand-in for the store's in-app billing service (a billing service, not rebuilt): one in-process
// store, called on the main thread and handed back for whatever binder arrives. It supports in-app
// items and subscriptions, owns nothing and answers every buy request as not paid (USER_CANCELED).
// Only a test's own call to Stub.markBought makes a SKU bought: its buy intent then carries the
// purchase data, and it is listed as owned until consumed.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final String TAG = "IInAppBillingService";
        private static final Stub store = new Stub();
        // Owned purchases by token: type, SKU and purchase data.
        private final Map<String, String[]> owned = new LinkedHashMap<>();

        /**
         * Ignores the binder and returns the one shared store; the generated AIDL Stub wraps the
         * binder in a proxy to the store's service.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return store;
        }

        /** Test-only: the SKU, of type "inapp" or "subs", is bought and owned until consumed. */
        public static void markBought(String sku, String type) {
            String token = UUID.randomUUID().toString();
            JsonObject data = new JsonObject();
            data.addProperty("orderId", "order." + token);
            data.addProperty("productId", sku);
            data.addProperty("purchaseState", 0);
            data.addProperty("purchaseToken", token);
            store.owned.put(token, new String[]{type, sku, data.toString()});
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            Log.d(TAG, "isBillingSupported " + type);
            // Always 0 for any type; the store's service answers per device and account.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Log.d(TAG, "getBuyIntent " + sku + " " + type);
            Bundle result = new Bundle();
            String[] purchase = find(sku, type);
            if (purchase == null) {
                // An item not marked bought gets code 1 and no buy intent, where the store returns
                // a buy intent for the user to pay through.
                result.putInt("RESPONSE_CODE", 1);
                return result;
            }
            // What the store's buy screen hands back once paid.
            Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase[2])
                    .putExtra("INAPP_DATA_SIGNATURE", "");
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Log.d(TAG, "getPurchases " + type);
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                if (purchase[0].equals(type)) {
                    data.add(purchase[2]);
                    signatures.add("");
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            // No item list, no continuation token and empty signatures; the store's answer has
            // both keys and signs each purchase.
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            Log.d(TAG, "consumePurchase " + purchaseToken);
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }

        private String[] find(String sku, String type) {
            for (String[] purchase : owned.values())
                if (purchase[0].equals(type) && purchase[1].equals(sku))
                    return purchase;
            return null;
        }
    }
}
