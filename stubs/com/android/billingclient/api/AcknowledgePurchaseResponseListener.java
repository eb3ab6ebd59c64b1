/* Stand-in for Play Billing (the store can't be had here): it answers unpaid; only a test's own TestStore call lists a product or sets a purchase. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
