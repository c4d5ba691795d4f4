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

public class BelreVik implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private String m_DeveloperPayload;
    private Map<String, ProductDetails> m_Inventory;
    private Map<String, Purchase> m_KnownPurchases;
    private static BelreVik SharedInstance = null;
    /**
     * This flag is static, so it is shared by all instances. It is set only by a successful setup
     * and cleared on disconnect.
     */
    private static boolean mIsServiceConnected = false;
    private String m_AttemptedPurchaseSku;
    /**
     * The client is built from UnityPlayer.currentActivity when the object is created, so
     * construct this while that activity is set. This object also receives every purchase update
     * as the listener.
     */
    private BillingClient m_BillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).enablePendingPurchases().setListener(this).build();
    private BelreVikCallbacks m_Callbacks = null;
    private boolean mTriggerInitCallback = false;

    public BelreVik() {
        HashMap hashMap = new HashMap();
        this.m_Inventory = hashMap;
        this.m_KnownPurchases = new HashMap();
        // Each new instance replaces the one that StaticRestore uses.
        SharedInstance = this;
    }

    /**
     * This does nothing without an instance or a connection. It runs as a non-user restore, so
     * neither RestoreSuccess nor RestoreFailure is sent.
     */
    public static void StaticRestore() {
        BelreVik belreVik = SharedInstance;
        if (belreVik == null || !mIsServiceConnected) {
            return;
        }
        belreVik.RestorePurchases(false);
    }

    public void StartConnection(final Runnable onSuccess) {
        this.m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                BelreVik.mIsServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is OK. On any other code, onSuccess is dropped and no callback
                // is fired.
                if (billingResult.getResponseCode() == 0) {
                    BelreVik.this.DebugLog("Billing Service Setup Finished");
                    BelreVik.mIsServiceConnected = true;
                    if (BelreVik.this.m_Callbacks != null) {
                        BelreVik.this.m_Callbacks.InitializationComplete();
                    } else {
                        // With no callbacks yet, this flag lets SetupCallbacks deliver
                        // InitializationComplete later.
                        BelreVik.this.mTriggerInitCallback = true;
                        BelreVik.this.LogError("Callbacks not initialized. Tried to call InitializationComplete.");
                    }
                    // The connected flag is already true at this point, so this request runs at
                    // once instead of opening another connection.
                    BelreVik.this.UpdatePurchases();
                    Runnable runnable = onSuccess;
                    if (runnable != null) {
                        runnable.run();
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

    public void RequestProducts(String str) {
        // Commas and the spaces around them split the ids, so "a , b,c" gives [a, b, c]. Each id
        // is then queried as both "inapp" and "subs".
        List asList = Arrays.asList(str.split("\\s*,\\s*"));
        QuerySkuDetails(asList, "inapp");
        QuerySkuDetails(asList, "subs");
    }

    private void QuerySkuDetails(List<String> list, final String str) {
        ArrayList arrayList = new ArrayList();
        for (String productId : list) {
            arrayList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(str).build());
        }
        final List finalProductsList = Collections.unmodifiableList(arrayList);
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                BelreVik.this.m_BillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(finalProductsList).build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // The callback receives the list before filtering, and the list may be
                        // null.
                        if (BelreVik.this.m_Callbacks != null) {
                            BelreVik.this.m_Callbacks.ListOfProductDetailsReceived(productDetailsList);
                        } else {
                            BelreVik.this.LogError("Callbacks not initialized. Tried to call ListOfProductDetailsReceived.");
                        }
                        if (productDetailsList != null) {
                            for (ProductDetails productDetails : productDetailsList) {
                                // Only details of the queried type are stored, keyed by product
                                // id. A later response for the same id overwrites the earlier one.
                                if (productDetails != null && productDetails.getProductType().equals(str)) {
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
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // An OK result with a null list takes the failure path below.
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                HandlePurchase(purchase);
            }
            return;
        }
        String str = this.m_AttemptedPurchaseSku;
        if (str == null || str.length() <= 0) {
            return;
        }
        BelreVikCallbacks belreVikCallbacks = this.m_Callbacks;
        if (belreVikCallbacks != null) {
            belreVikCallbacks.PurchaseFailed(this.m_AttemptedPurchaseSku, responseCode);
        } else {
            LogError("Callbacks not initialized. Tried to call PurchaseFailed.");
        }
        // The SKU is cleared so that the next failed update is not reported against it again.
        this.m_AttemptedPurchaseSku = "";
    }

    private void HandlePurchase(Purchase purchase) {
        // State 1 is PURCHASED. Pending purchases are ignored here until an update reports them as
        // purchased.
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                // The acknowledgement result goes to onAcknowledgePurchaseResponse, which does
                // nothing with it.
                this.m_BillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), this);
            }
            OnPurchaseCompleted(purchase);
        }
    }

    private void OnPurchaseCompleted(Purchase purchase) {
        // Only the first product of a purchase is used. Its details are null if RequestProducts
        // has not loaded them yet.
        String str = (String) purchase.getProducts().get(0);
        ProductDetails productDetails = this.m_Inventory.get(str);
        // Purchases that fail verifyPurchase are neither recorded nor reported.
        if (BIAPSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            this.m_KnownPurchases.put(str, purchase);
            BelreVikCallbacks belreVikCallbacks = this.m_Callbacks;
            if (belreVikCallbacks != null) {
                belreVikCallbacks.PurchaseSucceeded(purchase, productDetails);
            } else {
                LogError("Callbacks not initialized. Tried to call PurchaseSucceeded.");
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    public void SetupCallbacks(BelreVikCallbacks belreVikCallbacks) {
        this.m_Callbacks = belreVikCallbacks;
        // The deferred InitializationComplete is sent here. The flag is never cleared, so every
        // later call with non-null callbacks sends it again.
        if (!this.mTriggerInitCallback || belreVikCallbacks == null) {
            return;
        }
        belreVikCallbacks.InitializationComplete();
    }

    public void Purchase(final String sku, final String developerPayload) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                // SKUs not yet loaded by RequestProducts are ignored, and no PurchaseFailed is
                // sent.
                if (BelreVik.this.m_Inventory.containsKey(sku)) {
                    ProductDetails details = (ProductDetails) BelreVik.this.m_Inventory.get(sku);
                    if (details != null) {
                        BelreVik.this.m_AttemptedPurchaseSku = sku;
                        BelreVik.this.m_DeveloperPayload = developerPayload;
                        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                        // Subscriptions need an offer token; the first offer is used
                        if (details.getProductType().equals("subs")) {
                            builder = builder.setOfferToken(((ProductDetails.SubscriptionOfferDetails) details.getSubscriptionOfferDetails().get(0)).getOfferToken());
                        }
                        ArrayList arrayList = new ArrayList(Arrays.asList(builder.build()));
                        BillingFlowParams build = BillingFlowParams.newBuilder().setProductDetailsParamsList(arrayList).build();
                        BelreVik.this.m_BillingClient.launchBillingFlow(UnityPlayer.currentActivity, build);
                    }
                }
            }
        });
    }

    public void RestorePurchases() {
        RestorePurchases(true);
    }

    /**
     * z marks a user-triggered restore, which reports success or failure.
     */
    public void RestorePurchases(boolean z) {
        DispatchRequest(BuildRestoreRequest("inapp", z));
        DispatchRequest(BuildRestoreRequest("subs", z));
    }

    private Runnable BuildRestoreRequest(final String purchaseType, final boolean triggeredByUser) {
        return new Runnable() {
            @Override
            public void run() {
                new ArrayList();
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(purchaseType).build();
                BelreVik.this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (BelreVik.this.m_Callbacks != null) {
                            int restoredCount = 0;
                            for (Purchase purchase : purchases) {
                                // Only purchases passing verifyPurchase count toward
                                // restoredCount.
                                if (BIAPSecurity.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                                    BelreVik.this.m_Callbacks.PurchaseRestored(purchase);
                                    restoredCount++;
                                }
                            }

                            // Only the "inapp" query reports the outcome. A user restore that
                            // finds only subscriptions therefore reports RestoreFailure.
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

    public void ConsumeAllPurchases() {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                BelreVik.this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        for (Purchase purchase : list) {
                            BelreVik.this.ConsumePurchase(purchase);
                        }
                    }
                });
            }
        });
    }

    /**
     * This consumes every owned in-app purchase whose first product equals str.
     */
    public void ConsumePurchase(final String str) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                BelreVik.this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        for (Purchase purchase : list) {
                            if (((String) purchase.getProducts().get(0)).equals(str)) {
                                BelreVik.this.ConsumePurchase(purchase);
                            }
                        }
                    }
                });
            }
        });
    }

    private void UpdatePurchases(String str) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(str).build();
        this.m_BillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {
                    BelreVik.this.OnPurchaseCompleted(purchase);
                }
            }
        });
    }

    public void UpdatePurchases() {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                if (BelreVik.this.m_Callbacks != null) {
                    BelreVik.this.m_Callbacks.PurchaseUpdateStarted();
                } else {
                    BelreVik.this.LogError("Callbacks not initialized. Tried to call PurchaseUpdateStarted.");
                }
                BelreVik.this.UpdatePurchases("inapp");
                BelreVik.this.UpdatePurchases("subs");
                if (BelreVik.this.m_Callbacks != null) {
                    BelreVik.this.m_Callbacks.PurchaseUpdateFinished();
                } else {
                    BelreVik.this.LogError("Callbacks not initialized. Tried to call PurchaseUpdateFinished.");
                }
            }
        });
    }

    /**
     * This reflects only verified purchases seen since construction. Consuming a purchase does not
     * remove it from this map.
     */
    public boolean IsPurchased(String str) {
        return this.m_KnownPurchases.containsKey(str);
    }

    private void ConsumePurchase(final Purchase purchase) {
        DispatchRequest(new Runnable() {
            @Override
            public void run() {
                String purchaseToken = purchase.getPurchaseToken();
                ConsumeParams build = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String str) {
                        if (BelreVik.this.m_Callbacks != null) {
                            BelreVik.this.m_Callbacks.PurchaseConsumed((String) purchase.getProducts().get(0));
                        } else {
                            BelreVik.this.LogError("Callbacks not initialized. Tried to call PurchaseConsumed.");
                        }
                    }
                };
                BelreVik.this.m_BillingClient.consumeAsync(build, consumeResponseListener);
            }
        });
    }

    // Runs the request now if connected, otherwise after the connection is set up
    private void DispatchRequest(Runnable runnable) {
        // While disconnected, each request starts its own connection and runs only if that setup
        // succeeds.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            StartConnection(runnable);
        }
    }
}
