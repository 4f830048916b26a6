/*
 * Robolectric tests of the billing path from JsApi through the billing service to script callbacks
 * and analytics logs. IInAppBillingService.Stub.markBought decides what the store reports as paid
 * or owned, and Run's logs shows the calls the service and tracker received. Before each test,
 * AppActivity is started and IAP is set up, so every test begins with a bound service and no flow
 * open.
 */
package com.belrozo.ntv.billing;

import static org.cocos2dx.javascript.Run.idle;
import static org.cocos2dx.javascript.Run.logs;
import static org.cocos2dx.javascript.Run.scripts;
import static org.cocos2dx.javascript.Run.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jsModule.JsApi;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private AppActivity activity;

    @Before
    public void startWithBilling() {
        // Sale reports go to a closed loopback port, not to the order address.
        JsApi.orderUrl = "http://127.0.0.1:1/";
        activity = start();
        // Setup and its posted work must finish before any test buys, since purchases need the
        // bound service.
        JsApi.initIAP("onIap");
        idle();
    }

    /** The store's buy screen answers the flow with what its buy intent carries. */
    private void payAtStore(int requestCode) {
        // The buy flow must have started an activity for result with the expected request code.
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, flow.requestCode);
        // The buy intent itself is passed back as the result data, so its extras reach
        // handleActivityResult with RESULT_OK.
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, flow.intent);
        idle();
    }

    @Test
    public void initIapCallsScriptAndRegistersReceiver() {
        // initIAP answers with a call that has no arguments.
        assertTrue(scripts().contains("onIap()"));
        // The receiver must be registered on the application for the purchases-updated action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof PurchaseReceiver
                        && r.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED")));
    }

    @Test
    public void purchaseFailsOnUnpaidStoreAndSucceedsWhenBought() {
        JsApi.purchase("com.mfvz.gems1", "onBuy");
        idle();
        // Without markBought the purchase fails without any buy screen, since no payAtStore is
        // needed, and the script gets false with "Error:1".
        assertTrue(scripts().contains("onBuy(false, \"Error:1\")"));

        IInAppBillingService.Stub.markBought("com.mfvz.gems1", "inapp");
        JsApi.purchase("com.mfvz.gems1", "onBuy");
        // In-app buys use request code 10001 and subscriptions 10002, as the two flows here check.
        payAtStore(10001);
        assertTrue(scripts().contains("onBuy(true, \"com.mfvz.gems1\")"));
        // A bought in-app item is consumed right away.
        assertTrue(logs("IInAppBillingService").stream().anyMatch(l -> l.startsWith("consumePurchase ")));
        // Tracked at 0.99 USD, the table price getPrice gives for gems1.
        assertTrue(logs("AppsFlyerLib").stream().anyMatch(l -> l.startsWith("validateAndTrackInAppPurchase 0.99 USD")));
    }

    /**
     * One test for both jobs: a subscription stays owned for the rest of the run, so "not
     * subscribed" can only be seen before it is bought.
     */
    @Test
    public void subscriptionFlowThenQueryPurchasesFindsItAndConsumesItems() {
        JsApi.queryPurchases("onOwned");
        JsApi.querySubscribed("onSub");
        idle();
        // Before anything is bought, there are no owned items and no subscription.
        assertTrue(scripts().contains("onOwned(\"[]\")"));
        assertTrue(scripts().contains("onSub(false)"));

        IInAppBillingService.Stub.markBought("com.mfvz.subs1", "subs");
        JsApi.purchase("com.mfvz.subs1", "onBuy");
        payAtStore(10002);
        assertTrue(scripts().contains("onBuy(true, \"com.mfvz.subs1\")"));
        // A subscription is tracked as custom_subscribe with its productId.
        assertTrue(logs("AppsFlyerLib").stream().anyMatch(l -> l.startsWith("trackEvent custom_subscribe {")
                && l.contains("productId=com.mfvz.subs1")));

        IInAppBillingService.Stub.markBought("com.mfvz.gems1", "inapp");
        IInAppBillingService.Stub.markBought("com.mfvz.gems2", "inapp");
        JsApi.queryPurchases("onOwned");
        idle();
        JsApi.querySubscribed("onSub");
        // Owned items come back as a JSON array string of skus, escaped inside the script's string
        // argument; the subscription is not in that list.
        assertTrue(scripts().contains("onOwned(\"[\\\"com.mfvz.gems1\\\",\\\"com.mfvz.gems2\\\"]\")"));
        // No idle runs after querySubscribed, so its answer must already be in scripts when the
        // call returns.
        assertTrue(scripts().contains("onSub(true)"));

        JsApi.queryPurchases("onOwnedAgain");
        idle();
        // The second query finds nothing, which shows the previous query consumed the two items.
        assertTrue(scripts().contains("onOwnedAgain(\"[]\")"));
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesTheStore() {
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        // The broadcast reaches PurchaseReceiver, which leads to an in-app getPurchases call.
        assertTrue(logs("IInAppBillingService").contains("getPurchases inapp"));
    }

    @Test
    public void getPriceKnowsTheTableOnly() {
        assertEquals(0.99, BillingManager.getPrice("com.mfvz.gems1"), 0);
        // Skus missing from the table, and null, give 0.
        assertEquals(0, BillingManager.getPrice("com.mfvz.unknown"), 0);
        assertEquals(0, BillingManager.getPrice(null), 0);
    }

    @Test
    public void operationDuringPurchaseFlowIsOnlyLogged() {
        IInAppBillingService.Stub.markBought("com.mfvz.gems3", "inapp");
        JsApi.purchase("com.mfvz.gems3", "onBuy");
        JsApi.queryPurchases("onOwned");
        idle();
        // queryPurchases during an open buy flow is refused by the billing lock; it is only logged
        // under IAPCenter and the script gets no answer.
        assertTrue(logs("IAPCenter").contains("Error querying inventory. Another async operation in progress."));
        assertFalse(scripts().stream().anyMatch(s -> s.startsWith("onOwned(")));

        // The flow still completes, since the refused query left the buy's lock and listener in
        // place.
        payAtStore(10001);
        assertTrue(scripts().contains("onBuy(true, \"com.mfvz.gems3\")"));
    }
}
