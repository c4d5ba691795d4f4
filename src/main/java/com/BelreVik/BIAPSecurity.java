/*
 * Reads the key through ConfigUtility on every call and rejects empty data, an empty signature or
 * a missing key before any crypto work. Otherwise it builds the RSA key and checks a SHA1withRSA
 * signature over the data's bytes. A caught security error or bad base64 is logged and returned as
 * false.
 */
package com.BelreVik;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.Core.ConfigUtility;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's store public key, a base64 X.509 RSA key kept
 * in the manifest's meta-data under PUBLIC_KEY_KEY. Without that key no purchase verifies.
 */
public class BIAPSecurity {
    public static final String PUBLIC_KEY_KEY = "BILLING_PUBLIC_KEY";

    public static boolean verifyPurchase(String signedData, String signature) {
        String base64PublicKey = ConfigUtility.GetStringForKey(PUBLIC_KEY_KEY);
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            Log.e("BIAPSecurity", "Purchase verification failed: missing data, signature or key.");
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is why the catch
            // lists it beside GeneralSecurityException.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes() uses the platform's default charset to turn the text into the bytes that
            // were signed.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("BIAPSecurity", "Purchase verification failed: " + e);
            return false;
        }
    }
}
