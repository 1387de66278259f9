/*
 * Checks Security.verifyPurchase with a fresh RSA key. It must accept the SHA1withRSA signature of
 * the exact data under the matching Base64 public key. It must reject that signature over changed
 * data or with one flipped bit, and throw IOException for a key string that is no usable key.
 */
package com.dorrara.fullhousecasino.android_billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    @Test
    public void onlyTheStoresSignatureOfTheSameDataPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair store = generator.generateKeyPair();
        String key = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"chips\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(store.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        byte[] signature = signer.sign();

        assertTrue(Security.verifyPurchase(key, data, Base64.encodeToString(signature, Base64.NO_WRAP)));
        assertFalse(Security.verifyPurchase(key, data.replace("t1", "t2"), Base64.encodeToString(signature, Base64.NO_WRAP)));
        // Flipping the lowest bit of byte 10 keeps the Base64 well-formed but breaks the RSA
        // signature.
        signature[10] ^= 1;
        assertFalse(Security.verifyPurchase(key, data, Base64.encodeToString(signature, Base64.NO_WRAP)));
        // A bad key makes verifyPurchase throw rather than return false.
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", data, "c2ln"));
    }
}
