/*
 * Drives MarketGoogleActivity under Robolectric as Unity would start it, with an in-process fake
 * of the Play billing service bound in place of the real one. Each test gets a fresh RSA key pair.
 * The public half goes into the launch intent, so the activity checks purchases against it. buy()
 * signs purchase JSON with a chosen private key and hands it to onActivityResult. Results are read
 * from the Store's recording lists and from the messages sent to Unity, which
 * UnityHost.sentToUnity reads back from the log. Each check first polls with waitFor, which runs
 * the main looper until its condition holds.
 */
package com.dorrara.fullhousecasino;

import static com.dorrara.fullhousecasino.UnityHost.sentToUnity;
import static com.dorrara.fullhousecasino.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketGoogleActivityTest {
    /**
     * Sent in the launch intent and also embedded in each signed purchase JSON; the buy tests wait
     * until the fake store has recorded a buy of it.
     */
    private static final String SKU = "chips_1000";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated before every test by makeStoreKey; its private half plays the store's signing key
     * and its public half is what the activity verifies against.
     */
    private KeyPair storeKey;

    /** The Play Store's billing service as the test binds it: it records buys and consumes. */
    static class Store extends IInAppBillingService.Stub {
        /**
         * Kept index-aligned with ownedSignatures: the owned-item test puts a purchase and its
         * signature at index 0 of each.
         */
        final ArrayList<String> owned = new ArrayList<>();
        final ArrayList<String> ownedSignatures = new ArrayList<>();
        /**
         * Every SKU passed to getBuyIntent and every token passed to consumePurchase, in call
         * order.
         */
        final List<String> bought = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers 0, the billing API's OK code, only for version 3 with the "inapp" type; any
            // other combination gets 3, its billing-unavailable code.
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            // Empty bundle, since no test here checks product details.
            return new Bundle();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Recorded before replying, so a waitFor on bought releases as soon as the activity
            // asks to buy.
            bought.add(sku);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // Nothing answers this "buy" intent here, so buy() delivers the buy screen's result
            // itself.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            // Hands out the live lists, so edits the test makes between launches show up on the
            // next query.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Records the token, then always reports success.
            consumed.add(purchaseToken);
            return 0;
        }
    }

    @Before
    public void makeStoreKey() throws Exception {
        // 2048-bit RSA, matching the SHA1withRSA signatures that sign() produces.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        storeKey = generator.generateKeyPair();
    }

    private Activity startAsUnityDoes() {
        // Extras as Unity sets them: debug on, the GameObject that gets replies ("AndroidManager"
        // prefixes every message asserted below), the SKU, and the store's public key as NO_WRAP
        // Base64 of its X.509 encoding.
        Intent intent = new Intent(app, MarketGoogleActivity.class)
                .putExtra("BUNDLE_KEY_DEBUG", true)
                .putExtra("BUNDLE_KEY_UNITY_GAMEOBJECT", "AndroidManager")
                .putExtra("BUNDLE_KEY_PAYMENT_PRODUCT_ID", SKU)
                .putExtra("BUNDLE_KEY_PUBLIC_KEY", Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP));
        // setup() runs the lifecycle from create through resume, so the activity has begun its
        // billing work when this returns.
        return Robolectric.buildActivity(MarketGoogleActivity.class, intent).setup().get();
    }

    private Store bindStore() {
        Store store = new Store();
        // Registers Store as the answer to the billing bind intent: the resolve info lets the
        // package manager find the service, and the shadow application hands Store back as the
        // binder. Tests that skip this leave no billing service to find.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and returns NO_WRAP Base64, the form both the
     * signature lists and INAPP_DATA_SIGNATURE carry.
     */
    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** Starts the purchase as Unity does and answers the store's buy screen with the signed purchase. */
    private Activity buy(Store store, PrivateKey signedBy) throws Exception {
        Activity activity = startAsUnityDoes();
        // Waits until the activity has asked for the buy intent, so the result below answers a
        // purchase already under way.
        waitFor(() -> store.bought.contains(SKU));
        // The signature covers exactly this string.
        String purchase = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\"}";
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", sign(signedBy, purchase));
        ((MarketGoogleActivity) activity).onActivityResult(MarketGoogleActivity.RC_REQUEST, Activity.RESULT_OK, result);
        return activity;
    }

    @Test
    public void withoutBillingServiceThePaymentFailsAndTheScreenCloses() {
        // No bindStore() here, so no billing service resolves: the activity must send exactly one
        // didPaymentFailed and finish.
        Activity activity = startAsUnityDoes();
        waitFor(activity::isFinishing);
        assertEquals(1, sentToUnity().size());
        assertTrue(sentToUnity().get(0).startsWith("AndroidManager.didPaymentFailed: "));
    }

    @Test
    public void signedPurchaseIsReportedAndConsumed() throws Exception {
        Store store = bindStore();
        Activity activity = buy(store, storeKey.getPrivate());
        waitFor(activity::isFinishing);
        // A verified purchase is consumed by its token and reported twice: first
        // didPaymentSuccess, whose JSON starts with the signature, then didGoogleInAppUseItem with
        // the raw purchase JSON.
        assertEquals(List.of("token-1"), store.consumed);
        assertTrue(sentToUnity().get(0).startsWith("AndroidManager.didPaymentSuccess: {\"Signature\":\""));
        assertEquals("AndroidManager.didGoogleInAppUseItem: {\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\"}",
                sentToUnity().get(1));
    }

    @Test
    public void anOwnedItemIsConsumedBeforeTheBuyUnlessItsSignatureIsForged() throws Exception {
        Store store = bindStore();
        String owned = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"owned\"}";
        // First launch: a validly signed owned purchase must already be consumed by the time the
        // new buy is requested.
        store.owned.add(owned);
        store.ownedSignatures.add(sign(storeKey.getPrivate(), owned));
        startAsUnityDoes();
        waitFor(() -> store.bought.contains(SKU));
        assertEquals(List.of("owned"), store.consumed);

        // Clears the recordings so the second launch is judged on its own calls alone.
        store.consumed.clear();
        store.bought.clear();
        // The signature now covers the JSON with "owned" replaced by "other", so it no longer
        // matches the owned entry and nothing may be consumed.
        store.ownedSignatures.set(0, sign(storeKey.getPrivate(), owned.replace("owned", "other")));
        startAsUnityDoes();
        waitFor(() -> store.bought.contains(SKU));
        assertTrue(store.consumed.isEmpty());
    }

    @Test
    public void purchaseSignedByAnotherKeyIsRefused() throws Exception {
        Store store = bindStore();
        // This key pair is unrelated to storeKey, so verification against the launch key fails:
        // nothing is consumed and Unity gets a single didPaymentFailed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Activity activity = buy(store, generator.generateKeyPair().getPrivate());
        waitFor(activity::isFinishing);
        assertTrue(store.consumed.isEmpty());
        assertEquals(1, sentToUnity().size());
        assertTrue(sentToUnity().get(0).startsWith("AndroidManager.didPaymentFailed: "));
    }
}
