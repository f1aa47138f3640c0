package com.jaltetix.utils.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** Restore and buy rest on the helper's setup, inventory and signature check against Play. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private Application app;
    private InAppBillingService play;

    @Before
    public void bindPlayStandIn() {
        app = RuntimeEnvironment.getApplication();
        play = Robolectric.setupService(InAppBillingService.class);
        // Robolectric hands this binder to bindService only for an intent equal to this one, so
        // the action and package are those of Play's billing service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), play.onBind(bind));
    }

    @Test
    public void signedPurchasePassesOnlyWithItsKey() throws Exception {
        KeyPair keys = newKeys();
        // From here every purchase screen ends paid and signed with this private key, for every
        // helper.
        play.setPaid(keys.getPrivate());
        IabHelper helper = setUp(keys);
        Object[] bought = buy(helper, "issue_7");
        assertTrue(String.valueOf(bought[0]), ((IabResult) bought[0]).isSuccess());
        assertEquals("issue_7", ((Purchase) bought[1]).getSku());
        Object[] query = query(helper);
        assertEquals("issue_7", ((Inventory) query[1]).getAllPurchases().get(0).getSku());

        // another key, or none: the same signed purchases do not pass
        IabHelper other = setUp(newKeys());
        Object[] otherBuy = buy(other, "issue_8");
        assertTrue(((IabResult) otherBuy[0]).isFailure());
        assertNull(otherBuy[1]);
        for (IabHelper h : new IabHelper[]{other, setUp(null)}) {
            Object[] otherQuery = query(h);
            assertTrue(((IabResult) otherQuery[0]).isFailure());
            assertTrue(((Inventory) otherQuery[1]).getAllPurchases().isEmpty());
        }
    }

    private static KeyPair newKeys() throws Exception {
        // Each call makes an unrelated RSA pair, so two helpers never share a key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private IabHelper setUp(KeyPair keys) {
        // The public key goes in as Base64 of its X.509 encoding on one line; with null the helper
        // gets an empty key string.
        String key = keys == null ? "" : Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        IabHelper helper = new IabHelper(app, key);
        IabResult[] result = new IabResult[1];
        helper.startSetup(r -> result[0] = r);
        // Idling runs the queued service connection and the setup callback. Setup is expected to
        // succeed for any key, since the key only matters when purchases are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(result[0]), result[0].isSuccess());
        return helper;
    }

    private Object[] query(IabHelper helper) throws Exception {
        Object[] out = new Object[2];
        helper.queryInventoryAsync((r, inventory) -> {
            out[0] = r;
            out[1] = inventory;
        });
        long deadline = System.currentTimeMillis() + 10_000;
        // The callback lands through the main looper at no fixed time, so the loop alternates
        // short sleeps with idling until out[0] is set or ten seconds pass. On timeout both slots
        // stay null.
        while (out[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out;
    }

    /** Play's purchase screen is the stand-in's checkout activity, run here as the system would. */
    private Object[] buy(IabHelper helper, String sku) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        Object[] out = new Object[2];
        helper.launchPurchaseFlow(host, sku, IabHelper.ITEM_TYPE_INAPP, 10001, (r, purchase) -> {
            out[0] = r;
            out[1] = purchase;
        }, "");
        // Robolectric records the start instead of running it, so the checkout intent is taken
        // from the application shadow and its activity is built by hand.
        Intent checkoutIntent = shadowOf(app).getNextStartedActivity();
        Activity checkout = Robolectric.buildActivity(InAppBillingService.CheckoutActivity.class, checkoutIntent).create().get();
        // The checkout activity sets its result and finishes in onCreate. Passing that result with
        // the same request code 10001 completes the flow, and true means the helper handled it,
        // its callback having already filled out.
        assertTrue(helper.handleActivityResult(10001, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent()));
        return out;
    }
}
