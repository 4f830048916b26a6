/*
 * Holds the purchases one inventory query found, in query order: in-app items first, then
 * subscriptions.
 */
package com.belrozo.ntv.billing;

import java.util.List;

/**
 * What an inventory query found: the owned in-app items and subscriptions.
 */
public class BillingInventory {
    private final List<BillingPurchase> purchases;

    BillingInventory(List<BillingPurchase> purchases) {
        this.purchases = purchases;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<BillingPurchase> getAllPurchases() {
        return purchases;
    }
}
