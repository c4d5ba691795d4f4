// Stand-in for Unity IAP's Google Play side (not served here); it answers unpaid.
package com.unity.purchasing.googleplay;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
