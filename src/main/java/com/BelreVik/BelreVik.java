/*
 * Wraps the Play Billing client for the current Unity activity: it loads product details into an
 * inventory, starts purchase flows, acknowledges, verifies and records purchases, restores and
 * consumes them, and reports every outcome to a BelreVikCallbacks object. Each public request goes
 * through DispatchRequest, which runs it at once if the shared static connection flag is set and
 * otherwise runs it after StartConnection succeeds. Results arrive asynchronously in listeners
 * that write into the shared maps m_Inventory and m_KnownPurchases. Callbacks may be registered
 * before or after the connection comes up; mTriggerInitCallback lets a late SetupCallbacks still
 * receive InitializationComplete.
 */
package com.BelreVik;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the client's purchase listener and as the acknowledge listener for every
 * acknowledgePurchase call it makes.
 */
public class BelreVik implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private String m_DeveloperPayload;
    /**
     * Product details keyed by product id, filled only by QuerySkuDetails; Purchase can start a
     * flow only for ids present here.
     */
    private Map<String, ProductDetails> m_Inventory;
    /**
     * Verified purchases keyed by their first product id; this is what IsPurchased reads, and
     * nothing in this class removes entries.
     */
    private Map<String, Purchase> m_KnownPurchases;
    /**
     * Each constructor overwrites this, so StaticRestore acts on the most recently built instance.
     */
    private static BelreVik SharedInstance = null;
    /**
     * Static, so it is shared by all instances; set true only by a setup that returns OK, and
     * false on disconnect.
     */
    private static boolean mIsServiceConnected = false;
    /**
     * Product id of the last flow started by Purchase; onPurchasesUpdated reports a failure only
     * while this is non-empty and then clears it.
     */
    private String m_AttemptedPurchaseSku;
    /**
     * Field initializers run before the constructor body, so UnityPlayer.currentActivity must
     * already be set when an instance is created.
     */
    private BillingClient m_BillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).enablePendingPurchases().setListener(this).build();
    private BelreVikCallbacks m_Callbacks = null;
    /**
     * Set when setup finishes before callbacks exist, so SetupCallbacks can deliver
     * InitializationComplete later.
     */
    private boolean mTriggerInitCallback = false;

    public BelreVik() {
        this.m_Inventory = new HashMap<>();
        this.m_KnownPurchases = new HashMap<>();
        SharedInstance = this;
    }

    /**
     * A silent restore: it does nothing without an instance and a live connection, and passes
     * false so no RestoreSuccess or RestoreFailure is reported.
     */
    public static void StaticRestore() {
        if (SharedInstance == null || !mIsServiceConnected) {
            return;
        }
        SharedInstance.RestorePurchases(false);
    }

    public void StartConnection(final Runnable onSuccess) {
        this.m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                BelreVik.mIsServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is the library's OK; any other result leaves the flag false and
                // never runs onSuccess, so the request handed in by DispatchRequest is dropped.
                if (billingResult.getResponseCode() == 0) {
                    BelreVik.this.DebugLog("Billing Service Setup Finished");
                    BelreVik.mIsServiceConnected = true;
                    if (BelreVik.this.m_Callbacks != null) {
                        BelreVik.this.m_Callbacks.InitializationComplete();
                    } else {
                        BelreVik.this.mTriggerInitCallback = true;
                        BelreVik.this.LogError("Callbacks not initialized. Tried to call InitializationComplete.");
                    }
                    // The flag is already true here, so this dispatch runs at once instead of
                    // starting another connection.
                    BelreVik.this.UpdatePurchases();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
        });
    }

    private void DebugLog(Object obj) {
        Log.d("BelreVik", String.valueOf(obj));
    }

    private void LogError(Object obj) {
        Log.e("BelreVik", String.valueOf(obj));
    }

    public void RequestProducts(String productIds) {
        // The pattern also removes spaces around commas, so "gold, gems ,vip" becomes gold, gems
        // and vip; each id is then queried once as "inapp" and once as "subs".
        List<String> productIdList = Arrays.asList(productIds.split("\\s*,\\s*"));
        QuerySkuDetails(productIdList, "inapp");
        QuerySkuDetails(productIdList, "subs");
    }

    private void QuerySkuDetails(List<String> productIds, final String productType) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        final List<QueryProductDetailsParams.Product> finalProductsList = Collections.unmodifiableList(productList);
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                BelreVik.this.m_BillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(finalProductsList).build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // The callback gets the raw list for one product type, so a single
                        // RequestProducts call reaches it twice, once per type.
                        if (BelreVik.this.m_Callbacks != null) {
                            BelreVik.this.m_Callbacks.ListOfProductDetailsReceived(productDetailsList);
                        } else {
                            BelreVik.this.LogError("Callbacks not initialized. Tried to call ListOfProductDetailsReceived.");
                        }
                        if (productDetailsList != null) {
                            for (ProductDetails productDetails : productDetailsList) {
                                // Only details whose type matches this query are stored, and a
                                // later response overwrites an earlier entry with the same id.
                                if (productDetails != null && productDetails.getProductType().equals(productType)) {
                                    BelreVik.this.m_Inventory.put(productDetails.getProductId(), productDetails);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Code 0 with a list means success; each purchase is handled and no failure is reported.
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                HandlePurchase(purchase);
            }
            return;
        }
        // An empty or null id means no flow is pending, so updates without a matching attempt are
        // ignored.
        if (this.m_AttemptedPurchaseSku == null || this.m_AttemptedPurchaseSku.length() <= 0) {
            return;
        }
        if (this.m_Callbacks != null) {
            this.m_Callbacks.PurchaseFailed(this.m_AttemptedPurchaseSku, responseCode);
        } else {
            LogError("Callbacks not initialized. Tried to call PurchaseFailed.");
        }
        // Reset to empty rather than null; the check above treats both the same.
        this.m_AttemptedPurchaseSku = "";
    }

    private void HandlePurchase(Purchase purchase) {
        // Only state 1, the library's purchased state, is handled; purchases in any other state
        // are skipped here.
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                // The acknowledgment is sent asynchronously and its response is ignored, so
                // OnPurchaseCompleted runs without waiting for it.
                this.m_BillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), this);
            }
            OnPurchaseCompleted(purchase);
        }
    }

    private void OnPurchaseCompleted(Purchase purchase) {
        // Only the first product of a purchase is used as the key; productDetails is null if that
        // id was never loaded by RequestProducts.
        String productId = purchase.getProducts().get(0);
        ProductDetails productDetails = this.m_Inventory.get(productId);
        // A purchase is recorded and reported only when BIAPSecurity.verifyPurchase returns true
        // for its JSON and signature; otherwise it is skipped without a callback.
        if (BIAPSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            this.m_KnownPurchases.put(productId, purchase);
            if (this.m_Callbacks != null) {
                this.m_Callbacks.PurchaseSucceeded(purchase, productDetails);
            } else {
                LogError("Callbacks not initialized. Tried to call PurchaseSucceeded.");
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * If setup has already finished without callbacks, InitializationComplete is delivered here to
     * the newly set object.
     */
    public void SetupCallbacks(BelreVikCallbacks belreVikCallbacks) {
        this.m_Callbacks = belreVikCallbacks;
        if (!this.mTriggerInitCallback || belreVikCallbacks == null) {
            return;
        }
        belreVikCallbacks.InitializationComplete();
    }

    public void Purchase(final String sku, final String developerPayload) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                // An id missing from the inventory starts no flow and reports nothing, so
                // RequestProducts must have filled it first.
                if (BelreVik.this.m_Inventory.containsKey(sku)) {
                    ProductDetails details = BelreVik.this.m_Inventory.get(sku);
                    if (details != null) {
                        BelreVik.this.m_AttemptedPurchaseSku = sku;
                        BelreVik.this.m_DeveloperPayload = developerPayload;
                        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                        // Subscriptions need an offer token; the first offer is used
                        if (details.getProductType().equals("subs")) {
                            // This is the first entry of the subscription offer list.
                            builder = builder.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                        }
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(Arrays.asList(builder.build()));
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                        BelreVik.this.m_BillingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
                    }
                }
            }
        });
    }

    public void RestorePurchases() {
        RestorePurchases(true);
    }

    /**
     * triggeredByUser marks a user-triggered restore, which reports success or failure.
     */
    public void RestorePurchases(boolean triggeredByUser) {
        // The two product types are queried as separate dispatched requests, so their results can
        // arrive in either order.
        DispatchRequest(BuildRestoreRequest("inapp", triggeredByUser));
        DispatchRequest(BuildRestoreRequest("subs", triggeredByUser));
    }

    private Runnable BuildRestoreRequest(final String purchaseType, final boolean triggeredByUser) {
        return new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(purchaseType).build();
                BelreVik.this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (BelreVik.this.m_Callbacks != null) {
                            int restoredCount = 0;
                            // Each purchase that passes verification is reported as restored,
                            // whether or not it is acknowledged or was already known.
                            for (Purchase purchase : purchases) {
                                if (BIAPSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                                    BelreVik.this.m_Callbacks.PurchaseRestored(purchase);
                                    restoredCount++;
                                }
                            }

                            // Only the in-app query decides the user-visible outcome: with two
                            // verified in-app purchases and none for subscriptions, RestoreSuccess
                            // fires once; with no verified in-app purchases, RestoreFailure fires
                            // even if subscriptions were restored.
                            if (purchaseType.equals("inapp") && triggeredByUser) {
                                if (restoredCount == 0) {
                                    BelreVik.this.m_Callbacks.RestoreFailure();
                                } else {
                                    BelreVik.this.m_Callbacks.RestoreSuccess();
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Consumes every owned in-app purchase; each one becomes its own dispatched consume request.
     */
    public void ConsumeAllPurchases() {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                BelreVik.this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        for (Purchase purchase : purchases) {
                            BelreVik.this.ConsumePurchase(purchase);
                        }
                    }
                });
            }
        });
    }

    /**
     * This consumes every owned in-app purchase whose first product equals productId.
     */
    public void ConsumePurchase(final String productId) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                BelreVik.this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        for (Purchase purchase : purchases) {
                            // Matches on the first product of each purchase only.
                            if (purchase.getProducts().get(0).equals(productId)) {
                                BelreVik.this.ConsumePurchase(purchase);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs without DispatchRequest, so it relies on the caller already being connected; every
     * returned purchase goes through verification and recording, with no state check.
     */
    private void UpdatePurchases(String productType) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    BelreVik.this.OnPurchaseCompleted(purchase);
                }
            }
        });
    }

    public void UpdatePurchases() {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                // PurchaseUpdateStarted fires before either query is issued.
                if (BelreVik.this.m_Callbacks != null) {
                    BelreVik.this.m_Callbacks.PurchaseUpdateStarted();
                } else {
                    BelreVik.this.LogError("Callbacks not initialized. Tried to call PurchaseUpdateStarted.");
                }
                BelreVik.this.UpdatePurchases("inapp");
                BelreVik.this.UpdatePurchases("subs");
                // The two queries are asynchronous, so this callback fires once both are issued;
                // their purchases may be reported afterwards.
                if (BelreVik.this.m_Callbacks != null) {
                    BelreVik.this.m_Callbacks.PurchaseUpdateFinished();
                } else {
                    BelreVik.this.LogError("Callbacks not initialized. Tried to call PurchaseUpdateFinished.");
                }
            }
        });
    }

    /**
     * True only for ids recorded by OnPurchaseCompleted in this instance; consuming a purchase
     * does not clear it.
     */
    public boolean IsPurchased(String productId) {
        return this.m_KnownPurchases.containsKey(productId);
    }

    /**
     * Consumes one purchase by its token; the callback reports its first product id whatever
     * result code the consume returns.
     */
    private void ConsumePurchase(final Purchase purchase) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (BelreVik.this.m_Callbacks != null) {
                            BelreVik.this.m_Callbacks.PurchaseConsumed(purchase.getProducts().get(0));
                        } else {
                            BelreVik.this.LogError("Callbacks not initialized. Tried to call PurchaseConsumed.");
                        }
                    }
                };
                BelreVik.this.m_BillingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        });
    }

    // Runs the request now if connected, otherwise after the connection is set up
    private void DispatchRequest(Runnable runnable) {
        // When not connected, each request starts its own connection attempt and runs only if that
        // attempt succeeds.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            StartConnection(runnable);
        }
    }
}
