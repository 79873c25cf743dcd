/*
 * Exercises JBCInAppService, JBCInAppAd and JBCInAppSecurity with the billing the application
 * registers. A purchase through that billing leaves the item unowned, all gates closed and ads on;
 * marking the premium pack owned opens another item's gate and turns ads off. verifyPurchase must
 * accept only a signature made with the private key that matches the given public key, over the
 * exact JSON that was signed.
 */
package com.privodex.lib.control.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.privodex.lib.control.inapp.billing.JBCInAppBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/** Purchases and gates as the manifest's application registers them (its billing stand-in). */
@RunWith(RobolectricTestRunner.class)
public class JBCInAppPurchaseTest {

    /**
     * Product key used throughout as the item under test.
     */
    private static final String EFFECT = "moldiv.iap002.effect";

    @Test
    public void purchaseThroughTheAppBillingStaysUnpaidAndGatesStayClosed() {
        // Expected state before anything is bought.
        assertFalse(JBCInAppService.getOwnedInApp(EFFECT));
        assertFalse(JBCInAppService.getOwnedPremiumPack());
        assertTrue(JBCInAppAd.useAd());
        // the app's price tiers were read into the cache
        assertEquals(2.99, JBCInAppService.getPriceNumber(EFFECT), 0.001);

        final List<String> answers = new ArrayList<>();
        // The listener only records which callback ran, so the asserts can inspect it after the
        // looper runs.
        JBCInAppService.purchase(EFFECT, new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String inAppKey) {
                answers.add("complete " + inAppKey);
            }

            @Override
            public void onPurchaseError(String inAppKey, int error) {
                answers.add("error " + inAppKey);
            }
        });
        // Runs callbacks posted to the main looper before checking.
        ShadowLooper.idleMainLooper();

        // Only completion is ruled out; an error answer or no answer at all both pass.
        assertFalse(answers.contains("complete " + EFFECT));
        assertFalse(JBCInAppService.getOwnedInApp(EFFECT));
        assertFalse(JBCInAppService.getOwnedInAppAtLeast());
    }

    @Test
    public void ownedPremiumPackOpensEveryGateAndRemovesAds() {
        // Marks the premium pack key owned.
        JBCInAppService.setOwned(true, "moldiv.iap005.full2");

        // A different item's gate is expected to open through the pack alone.
        assertTrue(JBCInAppService.getOwnedInApp("moldiv.iap006.sticker"));
        assertTrue(JBCInAppService.getOwnedPremiumPack());
        assertFalse(JBCInAppAd.useAd());
    }

    @Test
    public void purchaseCountsOnlyWithASignatureOfTheLicenceKey() throws Exception {
        // A fresh 1024-bit RSA pair per run, so no key is stored in the test.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The public key in its standard encoding, Base64 without line breaks, as verifyPurchase
        // takes it.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"" + EFFECT + "\",\"purchaseState\":0}";
        // Signs the UTF-8 bytes of the exact JSON with SHA1withRSA.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(JBCInAppSecurity.verifyPurchase(publicKey, json, signature));
        // Changing the product id in the JSON must invalidate the signature.
        assertFalse(JBCInAppSecurity.verifyPurchase(publicKey, json.replace(EFFECT, "moldiv.iap005.full2"), signature));
        // A key string that cannot be decoded must make verifyPurchase return false; an exception
        // would fail the test.
        assertFalse(JBCInAppSecurity.verifyPurchase("YOUR_BASE64_PUBLIC_KEY", json, signature));
        assertFalse(JBCInAppSecurity.verifyPurchase(publicKey, json, ""));
    }
}
