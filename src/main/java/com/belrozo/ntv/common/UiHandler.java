/*
 * Hands out a lazily made, shared Handler; tasks posted to it from any thread run one by one on
 * the UI thread, in posting order.
 */
package com.belrozo.ntv.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper for work that must run on the UI thread.
 */
public class UiHandler {
    private static Handler handler;

    /**
     * Synchronized so that concurrent first calls still create only one Handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
