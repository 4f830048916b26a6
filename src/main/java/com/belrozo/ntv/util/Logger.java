/*
 * Thin wrappers over android.util.Log at debug, info and error levels.
 */
package com.belrozo.ntv.util;

import android.util.Log;

/**
 * Log helpers. The message is formatted with String.format only when arguments are given, so a
 * plain message may hold a '%'.
 */
public class Logger {
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    /**
     * Takes no arguments and never formats.
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    private static String format(String format, Object[] args) {
        // For example, debug(TAG, "50%") logs the text as is, while debug(TAG, "%d ads", 3) logs
        // "3 ads".
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
