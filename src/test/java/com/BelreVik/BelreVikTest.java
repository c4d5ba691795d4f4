/*
 * Tests BelreVik against a stub BillingClient whose static products and purchases lists each test
 * fills. A dynamic proxy records every callback as a string, such as "PurchaseFailed b 1", and the
 * tests compare these strings in order. Test purchases carry a signature that cannot verify, since
 * no store key is set, so the tests cover the refusal paths.
 */
package com.BelreVik;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BelreVikTest {
    private final List<String> events = new ArrayList<>();
    private BelreVik billing;

    private BelreVikCallbacks recorder() {
        // One handler answers every BelreVikCallbacks method; returning null only suits methods
        // that return void.
        return (BelreVikCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BelreVikCallbacks.class}, (proxy, method, args) -> {
            StringBuilder event = new StringBuilder(method.getName());
            // args is null for methods without parameters, so an empty array stands in.
            for (Object arg : args == null ? new Object[0] : args) {
                // A product list is written as its ids, e.g. "[a, c]"; any other argument is
                // written with its toString.
                event.append(' ').append(arg instanceof List ? ((List<ProductDetails>) arg).stream().map(ProductDetails::getProductId).collect(Collectors.toList()) : arg);
            }
            events.add(event.toString());
            return null;
        });
    }

    /** A purchase whose signature can't be verified: the app ships no store key. */
    private static Purchase unverified(String productId, String token) throws Exception {
        // Puts the product id and token into the JSON, e.g.
        // {"productId":"a","purchaseToken":"t1"}.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
    }

    @Before
    public void connect() {
        // The stub lists are static and outlive each test, so they are emptied first.
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        Host.start();
        billing = new BelreVik();
        billing.SetupCallbacks(recorder());
        // Connecting after the recorder is set records InitializationComplete and the purchase
        // update pair, which the first test checks.
        billing.StartConnection(null);
    }

    @Test
    public void connectSendsInitializationCompleteAlsoWhenCallbacksComeLater() {
        assertEquals(Arrays.asList("InitializationComplete", "PurchaseUpdateStarted", "PurchaseUpdateFinished"), events);
        events.clear();
        // When the connection comes first and callbacks later, only InitializationComplete is
        // delivered, not the update pair.
        BelreVik late = new BelreVik();
        late.StartConnection(null);
        late.SetupCallbacks(recorder());
        assertEquals(Arrays.asList("InitializationComplete"), events);
    }

    @Test
    public void productListKeepsDetailsPerTypeForPurchase() {
        BillingClient.products.add(new ProductDetails("a", "inapp"));
        BillingClient.products.add(new ProductDetails("b", "subs", "offer"));
        BillingClient.products.add(new ProductDetails("c", "inapp"));
        events.clear();
        // Ids are split at commas with spaces dropped, so "a , b,c" asks for a, b and c; details
        // come back once per type: inapp [a, c], then subs [b].
        billing.RequestProducts("a , b,c");
        billing.Purchase("b", "payload");
        // A product that was never returned sends no event at all, so only b's failure is
        // expected.
        billing.Purchase("unknown", "payload");
        assertEquals(Arrays.asList("ListOfProductDetailsReceived [a, c]", "ListOfProductDetailsReceived [b]", "PurchaseFailed b 1"), events);
    }

    @Test
    public void purchaseFailsUnpaidAndUnverifiedPurchasesAreRefused() throws Exception {
        BillingClient.products.add(new ProductDetails("a", "inapp"));
        billing.RequestProducts("a");
        events.clear();
        billing.Purchase("a", "payload");
        // Nothing was paid in the stub, so the purchase fails with reason 1.
        assertEquals(Arrays.asList("PurchaseFailed a 1"), events);

        events.clear();
        BillingClient.addPurchase("inapp", unverified("a", "t1"));
        // Response code 0 is passed in; the purchase still fails verification, so only the update
        // pair is sent and "a" is not owned.
        billing.onPurchasesUpdated(new BillingResult(0), BillingClient.purchases.get("inapp"));
        billing.UpdatePurchases();
        assertEquals(Arrays.asList("PurchaseUpdateStarted", "PurchaseUpdateFinished"), events);
        assertFalse(billing.IsPurchased("a"));
    }

    @Test
    public void userRestoreOfNothingVerifiedFailsAndStaticRestoreSendsNothing() throws Exception {
        BillingClient.addPurchase("inapp", unverified("a", "t1"));
        events.clear();
        // Restoring when only unverified purchases exist sends RestoreFailure.
        billing.RestorePurchases();
        assertEquals(Arrays.asList("RestoreFailure"), events);
        events.clear();
        // The static restore sends no callback here.
        BelreVik.StaticRestore();
        assertEquals(Arrays.asList(), events);
    }

    @Test
    public void consumeSendsPurchaseConsumedForOwnedInAppPurchases() throws Exception {
        BillingClient.addPurchase("inapp", unverified("a", "t1"));
        BillingClient.addPurchase("inapp", unverified("b", "t2"));
        BillingClient.addPurchase("subs", unverified("s", "t3"));
        events.clear();
        // Consumes "a"; "missing" sends nothing, and ConsumeAllPurchases then reports only b,
        // since a is gone and s is a subscription.
        billing.ConsumePurchase("a");
        billing.ConsumePurchase("missing");
        billing.ConsumeAllPurchases();
        assertEquals(Arrays.asList("PurchaseConsumed a", "PurchaseConsumed b"), events);
    }

    @Test
    public void updateSendsStartedAndFinished() {
        events.clear();
        billing.UpdatePurchases();
        assertEquals(Arrays.asList("PurchaseUpdateStarted", "PurchaseUpdateFinished"), events);
    }

    @Test
    public void storeLocaleGivesCountryAndCurrency() throws Exception {
        // SetLocale(null) falls back to the device locale set by these qualifiers, giving "FR".
        RuntimeEnvironment.setQualifiers("fr-rFR");
        Host.call(PurchasingExtensions.class, null, "SetLocale", (Locale) null);
        assertEquals("FR", Host.call(PurchasingExtensions.class, null, "GetCountryCode"));
        Host.call(PurchasingExtensions.class, null, "SetLocale", Locale.US);
        assertEquals("US", Host.call(PurchasingExtensions.class, null, "GetCountryCode"));
        assertEquals("$1.50", Host.call(PurchasingExtensions.class, null, "FormatCurrencyString", 1.5));
    }

    @Test
    public void verifyPurchaseRefusesWithoutAGoodKeyOrSignature() {
        String data = "{\"productId\":\"a\"}";
        // No key is in the meta-data yet, so this fails before any crypto work.
        assertFalse(BIAPSecurity.verifyPurchase(data, "c2ln"));
        Bundle metaData = Host.metaData();
        // An empty key, one that is not base64, and one that is not a usable key must all be
        // refused.
        for (String key : new String[]{"", "%%% not base64 %%%", "bm90IGEga2V5"}) {
            metaData.putString(BIAPSecurity.PUBLIC_KEY_KEY, key);
            assertFalse(key, BIAPSecurity.verifyPurchase(data, "c2ln"));
        }
        // The signature itself is not base64 here; the decode error is caught and the result is
        // false.
        assertFalse(BIAPSecurity.verifyPurchase(data, "%%% not base64 %%%"));
    }
}
