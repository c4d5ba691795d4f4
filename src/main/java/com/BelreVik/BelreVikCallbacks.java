/*
 * Declares the listener methods that report billing initialization, received product details,
 * purchase progress, consumption, purchase failures and restore results, passing Play Billing
 * Purchase and ProductDetails objects where a purchase is involved.
 */
package com.BelreVik;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BelreVikCallbacks {
    public void InitializationComplete();
    public void ListOfProductDetailsReceived(List<ProductDetails> list);

    //PURCHASE CALLBACKS
    public void PurchaseUpdateStarted();
    public void PurchaseSucceeded(Purchase purchase, ProductDetails productDetails);
    public void PurchaseUpdateFinished();
    public void PurchaseConsumed(String productId);
    public void PurchaseFailed(String productId, int reason);

    //RESTORE CALLBACKS
    public void PurchaseRestored(Purchase purchase);
    public void RestoreFailure();
    public void RestoreSuccess();
}
