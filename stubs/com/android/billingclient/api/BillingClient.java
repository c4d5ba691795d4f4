// Stand-in for Google Play Billing (not served here); it answers unpaid.
// The store offers only the products registered in BillingClient.products and owns only the
// purchases that a test's own call adds; every billing flow ends as USER_CANCELED (1).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final List<ProductDetails> products = new ArrayList<>();
    /** Owned purchases by product type ("inapp" or "subs"). */
    public static final Map<String, List<Purchase>> purchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addPurchase(String productType, Purchase purchase) {
        purchases.computeIfAbsent(productType, type -> new ArrayList<>()).add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Calls back at once, on the caller's thread, with OK (0), whereas Play Billing connects
        // asynchronously.
        listener.onBillingSetupFinished(new BillingResult(0));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : products) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(0), found);
    }

    /**
     * Unlike Play Billing, which opens the purchase screen, this stub reports USER_CANCELED (1)
     * straight to the purchases-updated listener with a null list, whatever the params are.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult canceled = new BillingResult(1);
        listener.onPurchasesUpdated(canceled, null);
        return canceled;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = purchases.getOrDefault(params.productType, new ArrayList<>());
        listener.onQueryPurchasesResponse(new BillingResult(0), new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (List<Purchase> owned : purchases.values()) {
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        listener.onConsumeResponse(new BillingResult(0), params.purchaseToken);
    }

    /**
     * Answers OK but leaves the purchase's acknowledged flag unchanged, unlike the real store.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(0));
    }
}
