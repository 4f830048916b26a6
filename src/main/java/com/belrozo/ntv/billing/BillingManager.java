/*
 * Runs in-app purchases for a Cocos2d-x game and reports each outcome to script callbacks through
 * Js.call. init builds a BillingHelper from the decoded public key, and once setup succeeds it
 * registers a PurchaseReceiver for purchase-update broadcasts; purchase and queryInventory use the
 * helper that init creates. The one subscription SKU is never consumed, while every other SKU is
 * consumed first and then reported through JsApi.billing with a price from getPrice. Callback
 * names are held in fields, so each new purchase or query call replaces the target of the one
 * before it.
 */
package com.belrozo.ntv.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belrozo.ntv.util.Logger;

import jsModule.Js;
import jsModule.JsApi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * queryInventory() is the Listener method; when it runs it reports to whatever queryCallback was
 * last set.
 */
public class BillingManager implements  PurchaseReceiver.Listener{
    private static String TAG = "IAPCenter";

    private BillingHelper iabHelper = null;
    private PurchaseReceiver purchaseReceiver = null;
    private Activity activity = null;



    public static BillingManager getInstance()
    {
        if (BillingManager.instance == null)
            BillingManager.instance = new BillingManager();

        return BillingManager.instance;
    }

    public BillingManager()
    {

    }

    /**
     * Script function names set by queryInventory(String) and purchase; they stay null until those
     * are called, and each call overwrites the previous name.
     */
    private String queryCallback;
    private String purchaseCallback;

    public final String subscriptionSku = "com.mfvz.subs1";
    /**
     * Set to true only when an inventory query finds the subscription SKU among owned purchases;
     * nothing here sets it back to false.
     */
    private boolean subscribed = false;
    // Listener that's called when we finish querying the items and subscriptions we own
    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory  inventory) {
            Logger.debug(TAG, "Query inventory finished.");
            // Returning here means the script's query callback is never called.
            if(iabHelper == null)
            {
                return;
            }
            if (result.isFailure()) {
                Logger.error(TAG, "Failed to query inventory: " + result);
                return;
            }

            Logger.debug(TAG, "Query inventory was successful.");

            List<BillingPurchase> consumables = new ArrayList<>();

            // Owned items are split: the subscription only sets the flag, and everything else is
            // queued for consumption so it can be granted and bought again.
            for (BillingPurchase p : inventory.getAllPurchases())
            {
                Logger.debug(TAG, "found owned:" + p.getSku());
                if(p.getSku().equals(subscriptionSku))
                {
                    subscribed = true;
                }else {
                    consumables.add(p);
                }
            }

            try {
                iabHelper.consumeAsync(consumables, new BillingHelper.ConsumeMultiFinishedListener() {
                    public void onConsumeMultiFinished(List<BillingPurchase> purchases,
                                  List<BillingResult> results) {
                        List<String>  consumed = new ArrayList<>();
                        // Results are matched to purchases by index, and only successful
                        // consumptions are reported and listed; e.g. consuming gems1 and gems2
                        // where only gems2 succeeds calls the query callback with
                        // ["com.mfvz.gems2"].
                        for (int i = 0; i < purchases.size(); ++i) {

                            BillingPurchase purchase = purchases.get(i);
                            BillingResult result = results.get(i);
                            if (result.isSuccess()) {
                                consumed.add(purchase.getSku());
                                reportPurchase(purchase);
                            }
                        }

                        // Called even when nothing was consumed, in which case the script gets
                        // "[]".
                        Js.call(queryCallback, toJsonArray(consumed));
                    }
                });
            } catch (BillingHelper.BillingException e) {
                // When consumption cannot start, the query callback is never called.
                Logger.error(TAG, "Error consuming gas. Another async operation in progress.");
            }
        }
    };

    // Callback for when a purchase is finished
    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
            Logger.debug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if(iabHelper == null)
            {
                return;
            }
            Logger.debug(TAG, "Purchase successful.");

            // A failed purchase reaches the script as false plus "Error:" and the response code.
            if (result.isFailure()) {
                Logger.error(TAG, "Error purchasing: " + result);


                Js.call(purchaseCallback, false, "Error:"+result.getResponse());
                return;
            }

            // The subscription is not consumed: the script gets success at once and the
            // subscription is reported at a fixed 3.99 USD. The subscribed flag is not set here;
            // only an inventory query sets it.
            if(purchase.getSku().equals(subscriptionSku))
            {
                Js.call(purchaseCallback, true, purchase.getSku());
                Map<String , String > additionParameter = new HashMap<String, String>();
                additionParameter.put("uid", JsApi.getUid());
                additionParameter.put("purchaseData", purchase.getPurchaseData());
                additionParameter.put("dataSignature", purchase.getSignature());
                additionParameter.put("transactionId", purchase.getTransactionId());
                JsApi.eventSubscribe(3.99f, "USD", subscriptionSku, purchase.token, additionParameter);
            }
            else{
                try {
                    // Success for a consumable is reported only from consumeListener, after
                    // consumption finishes.
                    iabHelper.consumeAsync(purchase, consumeListener);
                } catch (BillingHelper.BillingException e) {

                    // When consumption cannot start, the purchase callback is never called.
                    Logger.error(TAG, "Error consuming. Another async operation in progress.");
                }
            }
        }
    };

    // Called when consumption is complete
    private BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        public void onConsumeFinished(BillingPurchase purchase, BillingResult result) {
            Logger.debug(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if(iabHelper == null)
            {
                return;
            }
            // On success the script gets the SKU and the purchase is reported; on failure it gets
            // false plus "Error:" and the result message.
            if (result.isSuccess()) {
                Logger.debug(TAG, "Consumption successful. Provisioning.");

                Js.call(purchaseCallback, true, purchase.getSku());
                reportPurchase(purchase);
            } else {
                Logger.error(TAG, "Error while consuming: " + result);

                Js.call(purchaseCallback,false,  "Error:"+result.getMessage());
            }
        }
    };

    @Override
    public void queryInventory() {
        Logger.debug(TAG, "Querying inventory.");
        try {
            this.iabHelper.queryInventoryAsync(this.inventoryListener);
        } catch (BillingHelper.BillingException e) {
            Logger.error(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    private static BillingManager instance = null;

    /**
     * Wraps each SKU in double quotes and separates them with commas, e.g. [a, b] gives ["a","b"]
     * and an empty list gives [].
     */
    private String toJsonArray(List<String> skus)
    {
        StringBuilder json = new StringBuilder();
        json.append("[");
        for(int i = 0; i<skus.size();i++)
        {
            json.append("\"");
            json.append(skus.get(i));
            json.append("\"");
            if(i != skus.size()-1)
            {
                json.append(",");
            }
        }
        json.append("]");
        return json.toString();
    }

    private void reportPurchase(BillingPurchase purchase)
    {
        // Unknown SKUs get price 0 from getPrice; every report uses USD and a count of 1.
        double price = BillingManager.getPrice(purchase.getSku());
        Map<String , String > additionParameter = new HashMap<String, String>();
        additionParameter.put("uid", JsApi.getUid());

        JsApi.billing(purchase.getSku(), "USD",1, price , purchase.getPurchaseData(), purchase.getSignature(),
                purchase.getTransactionId(), additionParameter);
    }

    /**
     * Fixed USD price per SKU; a null or unlisted SKU returns 0, e.g. com.mfvz.gems3 returns 9.99.
     */
    public static double getPrice(String sku)
    {
        if(sku == null) return 0;

        switch(sku)
        {
            case "com.mfvz.subs1":
                return 3.99;
            case "com.mfvz.gems1":
                return 0.99;
            case "com.mfvz.gems2":
                return 4.99;
            case "com.mfvz.gems3":
                return 9.99;
            case "com.mfvz.gems4":
                return 19.99;
            case "com.mfvz.gems5":
                return 49.99;
            case "com.mfvz.gems6":
                return 99.99;
        }
        return  0;
    }

    /**
     * Must be forwarded from the activity so the helper can finish a flow it launched with request
     * code 10001 or 10002; the return value of handleActivityResult only affects logging.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if(iabHelper == null) return;

        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Logger.debug(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    public void queryInventory(String callback) {
        try {
            this.queryCallback = callback;
            this.iabHelper.queryInventoryAsync(this.inventoryListener);
        } catch (BillingHelper.BillingException e) {
            Logger.error(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * The callback runs only after setup succeeds; on failure nothing is called back. The helper
     * uses the Cocos2d-x context, while the stored activity is used to launch purchase flows.
     */
    public void init(final String callback, final Activity activity) {
        this.activity = activity;

        // The literal is Base64 text; it is decoded below with default flags and the resulting
        // string is given to BillingHelper as its public key.
        String base64PublicKey = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUEwUGpRNGxDWXNHTjJZd0grTXh6ZTQyMXp6NEVBZ2s1M09hWlRQUDc2OCtsRUJCeXhYL1gyTC9OdkcvR2lmOGFQM3FqL2tIc3VrZm1uZjRueGJGK0hCanBnMDdocTNwZWdaSGNyMEtYdXpqWlY4TmRuMWh1bHY1Q0F5c2FmenhiKzRzUzBnc0QxbC9sWDVaRWVSNXpsL2MyUll5aElUS3BsQzJ2NE5FZnVYOHlGN0RZVkRXNFdvTHpEZVBJVDduWjVYbVVCb2xxbENDT1pHWUlWdXNOd1VTNXRmMXUza0R6cUpXaVFLVXEyOC93SjQ5UmxFTXJMbUVleVo1MnFXTmdzSjdjMDdlYnRYSHgwZWc4cVVsVEdnb0k1ZXVNNkp1UDY2bHZwWmlFbDg2R2RCK3FtQ1Fid0xFWmNpYTFTc3lheTdkMXZnUTY1cUhkeDNtdnNLb3FwTXdJREFRQUI=";
        this.iabHelper = new BillingHelper(Cocos2dxActivity.getContext(), new String(Base64.decode(base64PublicKey.getBytes(), 0)));
        this.iabHelper.enableDebugLogging(true);
        this.iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Logger.debug(TAG, "Setup finished.");
                if(!result.isSuccess())
                {
                    Logger.error(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Setup finishes asynchronously, so the helper field is checked again before the
                // receiver is registered.
                if(BillingManager.this.iabHelper == null) return;

                BillingManager.this.purchaseReceiver = new PurchaseReceiver(BillingManager.this);
                // The receiver is registered on the Cocos2d-x context and is not unregistered
                // anywhere in this class.
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                Cocos2dxActivity.getContext().registerReceiver(BillingManager.this.purchaseReceiver, intentFilter);

                Logger.debug(TAG, "Setup successful.");

                Js.call(callback);
            }
        });
    }

    /**
     * The callback is stored before the flow starts so the listeners can reach it. The
     * subscription SKU uses the subscription flow with request code 10002, and other SKUs use the
     * in-app flow with 10001 and an empty payload; if a flow cannot start, the script gets false
     * with the exception message at once.
     */
    public void purchase(String sku, String callback)
    {
        try {
            purchaseCallback = callback;
            if(sku.equals(subscriptionSku))
            {
                this.iabHelper.launchSubscriptionPurchaseFlow(this.activity, sku, 10002, this.purchaseListener);
            }
            else
                this.iabHelper.launchPurchaseFlow(this.activity, sku, 10001, this.purchaseListener, "");
        } catch (BillingHelper.BillingException e) {
            Logger.error(TAG, "Error launching purchase flow. Another async operation in progress.");
            Js.call(purchaseCallback, false, "Error:" + e.getMessage());
        }
    }

    /**
     * Reports the cached flag, which stays false until an inventory query has found the
     * subscription.
     */
    public void checkSubscribed(String callback)
    {
        Js.call(callback, subscribed);
    }
}
