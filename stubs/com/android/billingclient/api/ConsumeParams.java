// Stand-in for Google Play Billing (not served here); it answers unpaid.
// Its builder is the params object itself.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * Billing's build() rejects a missing token; this one does not.
     */
    public ConsumeParams build() {
        return this;
    }
}
