// Stand-in for Unity IAP's Google Play side (not served here); it answers unpaid.
package com.unity.purchasing.googleplay;

public class GooglePlayPurchasing {
    private static GooglePlayPurchasing instance;

    public final IabHelper helper = new IabHelper();

    /** Returns the one instance, made on first use. */
    public static GooglePlayPurchasing instance(Object unityCallback) {
        if (instance == null) {
            instance = new GooglePlayPurchasing();
        }
        return instance;
    }
}
