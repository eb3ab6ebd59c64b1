/* Stand-in for Play Billing (the store can't be had here): it answers unpaid; only a test's own TestStore call lists a product or sets a purchase. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in store: empty and unpaid until a test lists a product or sets a purchase. */
public final class TestStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final List<BillingClient> clients = new ArrayList<>();

    private TestStore() {
    }

    /** A test lists an in-app product with its title and price. */
    public static synchronized void addProduct(String productId, String title, String formattedPrice) {
        products.put(productId, new ProductDetails(productId, title, formattedPrice));
    }

    /** A test's own purchase: the product is owned from now on, and connected clients hear of it. */
    public static synchronized void purchase(String productId) {
        Purchase purchase = new Purchase(productId, "token-" + productId);
        purchases.put(purchase.getPurchaseToken(), purchase);
        for (BillingClient client : new ArrayList<>(clients)) {
            client.notifyPurchase(purchase);
        }
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        clients.clear();
    }

    static synchronized void connect(BillingClient client) {
        clients.add(client);
    }

    static synchronized void disconnect(BillingClient client) {
        clients.remove(client);
    }

    static synchronized ProductDetails product(String productId) {
        return products.get(productId);
    }

    static synchronized List<Purchase> purchases(String productType) {
        return BillingClient.ProductType.INAPP.equals(productType) ? new ArrayList<>(purchases.values()) : new ArrayList<>();
    }

    static synchronized boolean acknowledge(String token) {
        Purchase purchase = purchases.get(token);
        if (purchase == null) {
            return false;
        }
        purchase.acknowledge();
        return true;
    }
}
