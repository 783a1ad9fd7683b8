/*
 * Checks the billing bridge that Unity scripts call. It covers connecting and reporting the
 * products when a listener is set, and refusing to buy for an unlisted product or without an
 * activity. It also covers skipping purchases that fail verification or are pending, signature
 * checks against a freshly generated RSA pair, and connect and disconnect callbacks that fire only
 * when the state changes. Billing work runs off the test thread, so some checks poll the log
 * instead of asserting at once.
 */
package com.bradavex.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bradavex.billing.BillingConstans;
import com.bradavex.billing.BillingRepository;
import com.bradavex.billing.Security;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BilingManagerTest {
    /**
     * Records each callback as one line, so onReady(true, "x") becomes "onReady true x";
     * assertEquals can then compare both the order and the text of the calls.
     */
    static class Recorder implements BilingManager.IBilingCallback {
        final List<String> calls = new ArrayList<>();

        public void onReady(Boolean success, String msg) { calls.add("onReady " + success + " " + msg); }
        public void onPurchaseSuccess(String sku) { calls.add("onPurchaseSuccess " + sku); }
        public void onQuerySku(String sku) { calls.add("onQuerySku " + sku); }
        public void onConnected() { calls.add("onConnected"); }
        public void onDisconnected() { calls.add("onDisconnected"); }
    }

    private final Recorder unity = new Recorder();

    @Before
    public void setListener() {
        // Runs before every test. Setting the listener connects the client, so each test starts
        // ready, with the setup calls already recorded.
        BilingManager.SetListener(unity);
    }

    @Test
    public void setListenerConnectsAndReportsTheSkus() {
        // The products arrive joined by colons, in the order of INAPP_SKUS.
        assertEquals(List.of("onReady true playStoreBillingClient", "onQuerySku premium1:premium2:premium3"), unity.calls);
        assertTrue(BilingManager.isReady());
    }

    @Test
    public void buySkuLaunchesTheFlowOnlyForAListedSkuWithAnActivity() {
        unity.calls.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).get();
        // A listed product with an activity set reaches the flow, which in this build only logs
        // and calls nothing back.
        BilingManager.buySKU(BillingConstans.PREMIUM2_SKU);
        assertTrue(unity.calls.isEmpty());
        assertTrue(logged("No payment in this build"));

        // The product is checked before the activity: an activity is still set here, yet the call
        // reports NO SKU IN LIST.
        BilingManager.buySKU("not-listed");
        UnityPlayer.currentActivity = null;
        BilingManager.buySKU(BillingConstans.PREMIUM2_SKU);
        assertEquals(List.of("onReady false NO SKU IN LIST", "onReady false NOT READY - ACTIVITY NULL"), unity.calls);
    }

    @Test
    public void unverifiedAndPendingPurchasesAreNotAcknowledged() throws Exception {
        // Waits for the purchase pass started at setup before clearing, so its log lines don't mix
        // with the ones this test checks.
        awaitLog("processPurchases non-consumables content ");
        ShadowLog.clear();
        unity.calls.clear();
        // Its signature does not verify, as the log checked below shows, so it must be neither
        // acknowledged nor reported.
        Purchase unverified = new Purchase("{\"productId\":\"premium1\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "c2ln");
        // The repository logs this purchase state as pending and drops the purchase before
        // acknowledgement.
        Purchase pending = new Purchase("{\"productId\":\"premium2\",\"purchaseToken\":\"t2\",\"purchaseState\":4}", "");
        BillingRepository.Singleton.getInstance(RuntimeEnvironment.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), List.of(unverified, pending));

        // An empty list means neither purchase was kept as a non-consumable to acknowledge.
        assertEquals("processPurchases non-consumables content []", awaitLog("processPurchases non-consumables content "));
        assertTrue(logged("TEST VALID : NOT !!! VALID: premium1"));
        assertTrue(logged("Received a pending purchase of SKU: premium2"));
        // Neither purchase sends onPurchaseSuccess to Unity.
        assertTrue(unity.calls.isEmpty());
    }

    @Test
    public void verifyPurchaseAcceptsOnlyAnUntamperedSignatureUnderTheGivenKey() throws Exception {
        // A fresh 2048-bit pair lets the test sign the data itself, so both the accepting and the
        // rejecting paths can be checked.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String data = "{\"productId\":\"premium1\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(Security.INSTANCE.verifyPurchase(key, data, signature));
        // Changing one product id in the signed text breaks the signature.
        assertFalse(Security.INSTANCE.verifyPurchase(key, data.replace("premium1", "premium2"), signature));
        // The app's built-in key is not the generated one, so the same signature is refused.
        assertFalse(Security.INSTANCE.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, data, signature));
        // Key text that cannot be decoded falls into the catch and gives false instead of
        // throwing.
        assertFalse(Security.INSTANCE.verifyPurchase("not a key", data, signature));
    }

    @Test
    public void connectAndDisconnectReachTheListenerOnlyWhenTheStateChanges() {
        unity.calls.clear();
        // The second disconnect adds no call, because the listener hears only changes of state.
        BilingManager.disconnectBiling();
        BilingManager.disconnectBiling();
        assertEquals(List.of("onDisconnected"), unity.calls);
        assertFalse(BilingManager.isReady());

        BilingManager.connectBiling();
        assertTrue(unity.calls.contains("onConnected"));
        assertTrue(BilingManager.isReady());
    }

    /**
     * Matches the whole message exactly, not a prefix.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
    }

    /** Waits for the billing coroutines' log line that starts with the prefix, and returns it. */
    private static String awaitLog(String prefix) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
                if (log.msg.startsWith(prefix)) {
                    return log.msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log starting with " + prefix);
    }
}
