/*
 * Reports one ad attempt's outcome as a single boolean.
 */
package com.belrozo.ntv.common;

public interface AdCallback {
    void onResult(boolean success);
}
