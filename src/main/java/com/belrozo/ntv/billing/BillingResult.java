/*
 * An immutable pair of store response code and message, passed to every billing listener.
 */
package com.belrozo.ntv.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success; a user cancel (1) is a failure like any store error.
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, "BillingResult: purchase failed (response: 1)".
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
