/*
 * Runs the tablet cover screen and the purchase screen under Robolectric to check buying,
 * login-first buying, restoring and billing being unavailable, against the stub server rule and an
 * InAppBillingService registered in place of the store's. setUp binds that service for every test.
 * openSubscribe follows the cover's Subscribe tap into SubscribeActivity. checkout replays the
 * store's checkout activity and hands its result back to the host. payWithTestKey swaps the app
 * component so IabHelper checks signatures with a key made in the test. Results are read from
 * screen texts, dialogs, toasts, started intents and the shared MagazineResInfo id sets.
 */
package com.jaltetix.activity;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.latestDialog;
import static com.jaltetix.StubServerRule.setStatic;
import static com.jaltetix.StubServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.jaltetix.AppComponent;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.NavigationMenuFragment;
import com.jaltetix.manager.JAppSettings;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.billing.IabHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

/**
 * Buying and restoring from the tablet cover screen (first featured issue: 102, paid), against the
 * stub server and the billing stand-in, which ends unpaid unless a test pays with its own key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class PurchaseJobsTest {

    /**
     * Action that routes the app's billing bind to mPlay in setUp; the last test declares it
     * unbindable to simulate a device without the store.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    @Rule
    public final StubServerRule mServer = new StubServerRule();
    /**
     * The billing service the app binds to; calling setPaid on it decides whether a checkout ends
     * paid.
     */
    private InAppBillingService mPlay;
    private FragmentChangeActivity mHome;
    /**
     * Kept as a controller rather than an activity so a test can recreate the purchase screen
     * after a rotation.
     */
    private ActivityController<SubscribeActivity> mSubscribe;

    @Before
    public void setUp() throws Exception {
        Intent bind = new Intent(BIND).setPackage("com.android.vending");
        // The service's binder is registered for intents with this action and the vending package,
        // so the app's bindService reaches mPlay.
        mPlay = Robolectric.setupService(InAppBillingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), mPlay.onBind(bind));
    }

    private static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Starts the app, taps Subscribe on the cover screen and opens the purchase screen it asks for. */
    private SubscribeActivity openSubscribe() throws Exception {
        mHome = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // The cover fills from the stub server asynchronously, so the test waits for the featured
        // title before tapping Subscribe.
        assertTrue(idleUntil(() -> screen(mHome).contains("Archidom Summer")));
        mHome.findViewById(R.id.btn_subscribe).performClick();
        // The intent the home screen started for a result is reused, so SubscribeActivity gets
        // exactly the extras the app sends.
        Intent intent = shadowOf(mHome).getNextStartedActivityForResult().intent;
        mSubscribe = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
        assertTrue(idleUntil(() -> screen(mSubscribe.get()).contains("Purchase")));
        return mSubscribe.get();
    }

    /** Play's purchase screen (the stand-in's) runs and hands its result back as the system does. */
    private static void checkout(Activity host) {
        // Takes the pending request and consumes it; the assertion pins the request code the
        // purchase flow is started with to 10001.
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);
        // Only create() is run; whatever result code and intent the checkout activity holds after
        // that is what the host receives.
        Activity play = Robolectric.buildActivity(InAppBillingService.CheckoutActivity.class, request.intent).create().get();
        // receiveResult delivers it to the host's onActivityResult as the system would on return.
        shadowOf(host).receiveResult(request.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
    }

    /** Play pays, signing with a key made here; the app's billing helpers check its public half. */
    private void payWithTestKey() throws Exception {
        // A fresh 1024-bit RSA pair per call: mPlay signs with the private half, and every
        // IabHelper the component hands out carries the Base64 public half.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        mPlay.setPaid(keys.getPrivate());
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // The current component is kept so that settings and injection still delegate to it and
        // only the billing helper changes.
        AppComponent app = JaltetixApplication.getAppComponent();
        // setStatic replaces the static component by reflection; getIabHelper builds a new helper
        // on each call.
        setStatic(JaltetixApplication.class, "sAppComponent", new AppComponent() {
            @Override
            public JAppSettings getJAppSettings() {
                return app.getJAppSettings();
            }

            @Override
            public IabHelper getIabHelper() {
                return new IabHelper(RuntimeEnvironment.getApplication(), publicKey);
            }

            @Override
            public void inject(FragmentChangeActivity activity) {
                app.inject(activity);
            }
        });
    }

    /** Buys the single issue as a guest, paid: the server registers it and the issue opens. */
    private void buyIssueAsGuest() throws Exception {
        SubscribeActivity subscribe = openSubscribe();
        subscribe.findViewById(R.id.btn_purchase).performClick();
        assertTrue(idleUntil(() -> screen(subscribe).contains("Continue as guest")));
        subscribe.findViewById(R.id.tv_login_guest).performClick();
        // peek rather than get, so the request stays queued for checkout to take.
        assertTrue(idleUntil(() -> shadowOf(subscribe).peekNextStartedActivityForResult() != null));
        checkout(subscribe);
        assertTrue(idleUntil(subscribe::isFinishing));
        // Bought ids live in the MagazineResInfo singleton, so this shows the app recorded issue
        // 102 after the purchase went through.
        assertTrue(MagazineResInfo.getInstance().getBoughtIds().contains("102"));
    }

    @Test
    public void logInBeforeBuyingThenPlayEndsUnpaid() throws Exception {
        SubscribeActivity subscribe = openSubscribe();
        assertTrue(screen(subscribe).containsAll(Arrays.asList("This issue", "$2.99", "Monthly", "$4.99", "Yearly", "$39.99")));
        RecyclerView offers = subscribe.findViewById(R.id.rv_subscription);
        // Picks the third row of the offer list before purchasing.
        offers.getChildAt(2).performClick();
        subscribe.findViewById(R.id.btn_purchase).performClick();
        // no account yet: the login pages first, then the purchase goes on
        assertTrue(idleUntil(() -> screen(subscribe).contains("Continue as guest")));
        subscribe.findViewById(R.id.tv_login).performClick();
        // Idles so the login page replaces the guest choice before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) subscribe.findViewById(R.id.et_email)).setText("reader@archidom.example");
        ((EditText) subscribe.findViewById(R.id.et_password)).setText("Reader-2026");
        subscribe.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(() -> shadowOf(subscribe).peekNextStartedActivityForResult() != null));
        checkout(subscribe);
        // No key was given to mPlay, so checkout ends unpaid: a dialog says so, the screen stays
        // open and no subscription id is recorded.
        assertTrue(idleUntil(() -> latestDialog().contains("The purchase was not completed.")));
        assertTrue(screen(subscribe).contains("Purchase"));
        assertFalse(subscribe.isFinishing());
        assertTrue(MagazineResInfo.getInstance().getSubscriptionIds().isEmpty());
    }

    @Test
    public void paidPurchaseIsRegisteredAndOpensTheIssue() throws Exception {
        payWithTestKey();
        buyIssueAsGuest();
        // The viewer is looked for among activities started through the application.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MagazineViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("102", viewer.getStringExtra("MAGAZINE_ID"));
    }

    @Test
    public void restoreFromTheMenuSendsOwnedPurchasesToTheServer() throws Exception {
        mHome = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        NavigationMenuFragment menu = (NavigationMenuFragment) mHome.getSupportFragmentManager()
                .findFragmentByTag("navigation_menu");
        // what the menu's Restore purchases row does (a custom app's row)
        menu.onReTry();
        assertTrue(idleUntil(() -> "No purchases to restore.".equals(ShadowToast.getTextOfLatestToast())));

        payWithTestKey();
        buyIssueAsGuest();
        // another account on this device (as after logging out) gets the purchase back
        SharedPreferenceUtils.clearAllExceptGlobalData();
        MagazineResInfo.getInstance().clearIds();
        menu.onReTry();
        assertTrue(idleUntil(() -> MagazineResInfo.getInstance().getBoughtIds().contains("102")));
        assertEquals("Your purchases were restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchOffersRestoreWhichNeedsTheAppsKey() throws Exception {
        mHome = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        assertTrue(latestDialog().containsAll(Arrays.asList("Caution", "Close", "Restore")));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the restore the button started; it has to throw IllegalArgumentException,
        // and the AssertionError, not caught here, fails the test if idling returns normally.
        try {
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("restore started with no key in R.string.base64");
        } catch (IllegalArgumentException expected) {
            // FragmentChangeActivity.restorePurchases' own check
        }
        // After one launch the prompt is gone: a second home screen shows no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseHeldForTheLoginGoesOnAfterRotationOrTellsBillingIsUnavailable() throws Exception {
        SubscribeActivity subscribe = openSubscribe();
        subscribe.findViewById(R.id.btn_purchase).performClick();
        assertTrue(idleUntil(() -> screen(subscribe).contains("Continue as guest")));
        // "+port" adds the portrait qualifier on top of the current ones, and recreate rebuilds
        // the screen from saved state, so the guest choice on the new instance has to resume the
        // held purchase.
        RuntimeEnvironment.setQualifiers("+port");
        SubscribeActivity rotated = mSubscribe.recreate().get();
        rotated.findViewById(R.id.tv_login_guest).performClick();
        assertTrue(idleUntil(() -> shadowOf(rotated).peekNextStartedActivityForResult() != null));
        checkout(rotated);

        // with no Play service on the device
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        SubscribeActivity noPlay = openSubscribe();
        noPlay.findViewById(R.id.btn_purchase).performClick();
        assertTrue(idleUntil(() -> latestDialog().contains("Purchases are not available right now.")));
    }
}
