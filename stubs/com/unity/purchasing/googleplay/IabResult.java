// Stand-in for Unity IAP's Google Play side (not served here); it answers unpaid.
package com.unity.purchasing.googleplay;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
