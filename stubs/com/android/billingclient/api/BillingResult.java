/* Stand-in for Play Billing (the store can't be had here): it answers unpaid; only a test's own TestStore call lists a product or sets a purchase. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
