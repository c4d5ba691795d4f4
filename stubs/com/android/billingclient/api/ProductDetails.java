// Stand-in for Google Play Billing (not served here); it answers unpaid.
// A product that the store offers; tests and the example register one in BillingClient.products.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    public ProductDetails(String productId, String productType, String... offerTokens) {
        this.productId = productId;
        this.productType = productType;
        for (String offerToken : offerTokens) {
            offers.add(new SubscriptionOfferDetails(offerToken));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Billing returns null for in-app products; this returns the list, empty without offer tokens.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
