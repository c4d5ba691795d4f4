// Stand-in for Google Play Billing (not served here); it answers unpaid.
// Its builder is the params object itself.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * Billing's build() rejects a missing token; this one does not.
     */
    public AcknowledgePurchaseParams build() {
        return this;
    }
}
