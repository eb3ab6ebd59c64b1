/* Stand-in for Play Billing (the store can't be had here): it answers unpaid; only a test's own TestStore call lists a product or sets a purchase. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The stub's build() accepts a missing listener, where the library throws. Here
         * notifyPurchase then silently drops purchase updates.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects at once; the answer comes on the main thread, as the library's does. */
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK and onBillingServiceDisconnected is never called, unlike the
        // library, whose connection can fail or drop.
        ready = true;
        TestStore.connect(this);
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
        TestStore.disconnect(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = TestStore.purchases(params.getProductType());
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = TestStore.product(product.getProductId());
            if (details != null) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The flow opens and stays open: it completes only when a test calls TestStore.purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The stub shows no purchase screen and ignores activity and params. When not connected it
        // answers SERVICE_UNAVAILABLE, where the library answers SERVICE_DISCONNECTED.
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean known = TestStore.acknowledge(params.getPurchaseToken());
        BillingResult result = new BillingResult(known ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    void notifyPurchase(Purchase purchase) {
        if (listener == null) {
            return;
        }
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list));
    }
}
