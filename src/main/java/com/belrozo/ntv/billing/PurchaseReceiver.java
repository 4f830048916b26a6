/*
 * Turns every broadcast it is registered for into one inventory query through the listener.
 */
package com.belrozo.ntv.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's purchases-updated broadcast and has the listener query the inventory again.
 */
public class PurchaseReceiver extends BroadcastReceiver {
    public interface Listener {
        void queryInventory();
    }

    private final Listener listener;

    public PurchaseReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored, and it runs on the main thread as any receiver does.
        listener.queryInventory();
    }
}
