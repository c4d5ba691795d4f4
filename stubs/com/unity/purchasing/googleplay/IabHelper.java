// Stand-in for Unity IAP's Google Play side (not served here); it answers unpaid.
// The inventory owns only what a test's own call adds; consuming removes it.
package com.unity.purchasing.googleplay;

public class IabHelper {
    public final Inventory inventory = new Inventory();

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        inventory.purchases.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(0));
    }
}
