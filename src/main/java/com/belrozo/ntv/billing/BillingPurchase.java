/*
 * Parses one purchase's JSON once, at construction, and keeps both the fields read from it and the
 * raw text with its signature for later use.
 */
package com.belrozo.ntv.billing;

import com.belrozo.ntv.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One purchase, read from the store's purchase data JSON.
 */
public class BillingPurchase {
    /**
     * The store's purchase token, which consuming the purchase needs.
     */
    public final String token;
    private final String sku;
    private final String transactionId;
    private final String purchaseData;
    private final String signature;

    /**
     * Malformed JSON, or JSON that is not an object, throws from the constructor, so no half-built
     * purchase exists.
     */
    BillingPurchase(String purchaseData, String signature) {
        JsonObject data = JsonParser.parseString(purchaseData).getAsJsonObject();
        // Missing or JSON-null keys give null fields rather than errors; consume uses this token.
        this.token = JsonUtils.getString(data, "purchaseToken");
        this.sku = JsonUtils.getString(data, "productId");
        this.transactionId = JsonUtils.getString(data, "orderId");
        // The raw JSON and signature are kept unchanged so they can be passed on exactly as the
        // store sent them.
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
