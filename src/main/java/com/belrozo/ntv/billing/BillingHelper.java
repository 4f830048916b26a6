/*
 * Wraps the store's billing service binder: startSetup binds and keeps the service, and queries,
 * consumes and buy flows then call it directly. The operation field is the shared lock. start sets
 * it and throws if it is already set, finish clears it in a main-thread post just before the
 * listener runs, and a buy flow clears it in handleActivityResult, or at once when the buy intent
 * cannot be used. Despite the Async names, the query and consume binder calls run on the calling
 * thread, and only the report is posted. Setup must have connected before any other call, since
 * they all use service directly.
 */
package com.belrozo.ntv.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belrozo.ntv.common.UiHandler;
import com.belrozo.ntv.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3). One operation runs at a time: starting
 * another while one is under way throws BillingException, and a purchase flow stays under way
 * until handleActivityResult receives its result. Listeners are called on the main thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";
    /**
     * Sent on every service call; isBillingSupported answers for this version only.
     */
    private static final int API_VERSION = 3;
    /**
     * Codes this class produces or checks; any other store code is passed through unchanged inside
     * BillingResult.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;
    /**
     * Bundle key under which the store puts its response code.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(BillingPurchase purchase, BillingResult result);
    }

    public interface ConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<BillingPurchase> purchases, List<BillingResult> results);
    }

    /**
     * On every failure this is called with a null purchase.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    /**
     * Thrown by start when another operation holds the lock; nothing has been sent to the store at
     * that point.
     */
    public static class BillingException extends Exception {
        BillingException(String message) {
            super(message);
        }
    }

    /**
     * Application context, so holding it does not keep the caller's activity alive.
     */
    private final Context context;
    private boolean debugLogging;
    /**
     * Set when the binder connects and cleared when it disconnects; every other call assumes it is
     * set.
     */
    private IInAppBillingService service;
    // The operation under way, or null.
    private String operation;
    /**
     * Request code of the waiting buy flow, meaningful only while purchaseListener is non-null.
     */
    private int purchaseRequestCode;
    /**
     * Non-null only while a buy flow waits for its activity result; handleActivityResult uses it
     * to tell its own result from others.
     */
    private PurchaseFinishedListener purchaseListener;

    /**
     * The public key is not used: no signature check is made, and the store's paid or unpaid
     * answer decides a purchase.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the store's billing service and reports whether it supports in-app billing.
     */
    public void startSetup(final SetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Turns the raw binder into the typed interface that every later call goes
                // through.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Only in-app support is asked about, so a successful setup says nothing about
                    // subscriptions.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed remote call becomes RESPONSE_ERROR (6) rather than an exception, so
                    // the listener is still called on each connection.
                    response = RESPONSE_ERROR;
                }
                listener.onSetupFinished(new BillingResult(response, "in-app billing support"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls fail with NullPointerException until the service
                // connects again.
                service = null;
            }
        };
        // The explicit package is needed because Android 5 and later reject implicit intents for
        // bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returns false when no matching service is found; the listener then gets code
        // 3 at once, on the caller's thread.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "billing service unavailable"));
    }

    /**
     * Asks the store for the owned in-app items and subscriptions.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws BillingException {
        // Takes the lock before any binder call; both queries below then run on this thread.
        start("queryInventory");
        List<BillingPurchase> purchases = new ArrayList<>();
        // Subscriptions are asked for only if the in-app query succeeded. For example, if in-app
        // returns OK with two purchases and subs returns 6, the result carries code 6 and the
        // inventory still holds the two in-app purchases.
        int response = queryPurchases(ITEM_TYPE_INAPP, purchases);
        if (response == RESPONSE_OK)
            response = queryPurchases(ITEM_TYPE_SUBS, purchases);
        BillingResult result = new BillingResult(response, "query inventory");
        // The list itself is handed to the inventory, in query order: in-app items first, then
        // subscriptions.
        finish(() -> listener.onQueryInventoryFinished(result, new BillingInventory(purchases)));
    }

    public void consumeAsync(final BillingPurchase purchase, final ConsumeFinishedListener listener) throws BillingException {
        start("consume");
        // The consume binder call runs here, synchronously; only its report is posted.
        BillingResult result = consume(purchase);
        finish(() -> listener.onConsumeFinished(purchase, result));
    }

    public void consumeAsync(final List<BillingPurchase> purchases, final ConsumeMultiFinishedListener listener)
            throws BillingException {
        start("consume");
        List<BillingResult> results = new ArrayList<>();
        // Purchases are consumed in order and a failure does not stop the rest, so results.get(i)
        // belongs to purchases.get(i); an empty list gives two empty lists.
        for (BillingPurchase purchase : purchases)
            results.add(consume(purchase));
        finish(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String payload) throws BillingException {
        launch(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               PurchaseFinishedListener listener) throws BillingException {
        // Subscriptions always send an empty developer payload.
        launch(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, "");
    }

    /**
     * Finishes the purchase flow started with this request code: the store's answer becomes a
     * purchase, or a failure with the store's code when the buy was cancelled or refused. Returns
     * false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no flow is waiting, are
        // left to other handlers.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        // The flow is ended before the listener runs, so the listener may start another operation
        // straight away.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        operation = null;

        // Missing data counts as a cancel (1); data without a response code counts as OK (0).
        int response = data == null ? RESPONSE_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, RESPONSE_OK);
        // A non-OK result code with no store error becomes a cancel: RESULT_CANCELED with response
        // 0 gives 1, while a store code such as 3 is kept.
        if (resultCode != Activity.RESULT_OK && response == RESPONSE_OK)
            response = RESPONSE_USER_CANCELED;
        if (response != RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "purchase failed"), null);
        } else {
            // The purchase JSON and its signature go to BillingPurchase, which reads the token,
            // sku and order id from the JSON.
            BillingPurchase purchase = new BillingPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onPurchaseFinished(new BillingResult(response, "purchase successful"), purchase);
        }
        return true;
    }

    private void launch(Activity activity, String sku, String type, int requestCode, PurchaseFinishedListener listener,
                        String payload) throws BillingException {
        // The lock is taken before asking for the buy intent; on success it is held until
        // handleActivityResult.
        start("launchPurchaseFlow");
        int response;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, type, payload);
            response = buy.getInt(RESPONSE_CODE);
            if (response == RESPONSE_OK) {
                // Code and listener are stored before the buy screen starts, so its result can be
                // matched whenever it comes back.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                PendingIntent intent = buy.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the lock still held; handleActivityResult releases it.
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Drops the listener stored just before a failed screen start, so a stray result is
            // not taken for this flow.
            purchaseListener = null;
            response = RESPONSE_ERROR;
        }
        // Every failure path releases the lock and reports at once on the calling thread, with a
        // null purchase.
        operation = null;
        listener.onPurchaseFinished(new BillingResult(response, "unable to buy " + sku), null);
    }

    private int queryPurchases(String type, List<BillingPurchase> purchases) {
        try {
            // The null continuation token asks for the first page; no further pages are fetched.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), type, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response == RESPONSE_OK) {
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signature lists are paired by index, so both must have the same length.
                for (int i = 0; i < data.size(); i++)
                    purchases.add(new BillingPurchase(data.get(i), signatures.get(i)));
            }
            return response;
        } catch (RemoteException e) {
            // A remote failure returns 6 and leaves the list as it was.
            return RESPONSE_ERROR;
        }
    }

    private BillingResult consume(BillingPurchase purchase) {
        int response;
        try {
            response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
        } catch (RemoteException e) {
            response = RESPONSE_ERROR;
        }
        // The message names the sku, for example "consume com.mfvz.gems1".
        return new BillingResult(response, "consume " + purchase.getSku());
    }

    private void start(String name) throws BillingException {
        // A second start throws instead of queueing, and the running operation keeps its lock; for
        // example, a query during a buy gives "can't start queryInventory: launchPurchaseFlow is
        // under way".
        if (operation != null)
            throw new BillingException("can't start " + name + ": " + operation + " is under way");
        operation = name;
        if (debugLogging)
            Logger.debug(TAG, "start " + name);
    }

    /**
     * Ends the operation on the main thread, then reports it.
     */
    private void finish(Runnable report) {
        // Clearing the lock inside the posted task keeps a new operation from starting until the
        // previous listener's turn on the main thread, and still lets that listener start the next
        // one.
        UiHandler.getHandler().post(() -> {
            operation = null;
            report.run();
        });
    }
}
