/*
 * Checks account login against the stub server. A guest account is created first, and it may buy
 * issue 102. Then a Facebook login, a login from stored credentials, or a purchase restore is run,
 * and the result is read back from SharedPreferences, the bought-id set and the latest toast.
 * setUp registers listeners on the AccountLogin singleton, and each test waits with idleUntil for
 * the login-complete callback to fill mDone.
 */
package com.jaltetix.fragment.settings.utils;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.data.RegInAppRequestModel;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.interfaces.SocialCompleteListener;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.PurchaseManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.billing.Purchase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Facebook login of a guest, auto-login and restore, through the app's own code against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * Brings the stub server that the login, guest and purchase requests in every test go to.
     */
    @Rule
    public final StubServerRule mServer = new StubServerRule();
    /**
     * Holds the outcome of a login: the string the login-complete listener receives, or "failed"
     * from onSocialFail; it stays null while nothing has finished, which the restore test checks.
     */
    private final AtomicReference<String> mDone = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // listens as the login screens do: a social login's success loads the account's issues
        AccountLogin login = AccountLogin.getInstance();
        login.setSocialCompleteListener(new SocialCompleteListener() {
            @Override
            public void onSocialSuccess() {
                // A social success chains straight into loadSubscriptionInfo, and the Facebook
                // test expects issue 102 among the bought ids once mDone is set.
                login.loadSubscriptionInfo();
            }

            @Override
            public void onSocialFail(String statusMessage) {
                // A failed social login also ends the idleUntil wait, so the equality assertion
                // reports "failed" instead of waiting out the timeout.
                mDone.set("failed");
            }
        });
        // Stores the listener's single String argument; the Facebook test expects it to be
        // "Facebook".
        login.setLoginCompleteListener(mDone::set);
    }

    /** A new guest account; with an order id, it buys issue 102 in that order. */
    private static void guest(String order) throws Exception {
        // Clearing the stored guest data first makes each call start with no guest account.
        SharedPreferenceUtils.clearGuestUserData();
        AtomicReference<Boolean> registered = new AtomicReference<>();
        GuestManager.getInstance().createGuestAccount(registered::set);
        // The callback's value stays null until an answer arrives; only its arrival is asserted,
        // not that it was true.
        assertTrue(idleUntil(() -> registered.get() != null));
        if (order != null) {
            // Registers the purchase by calling the API directly, without going through the app's
            // purchase flow, and ignores the response. The order id becomes both the order and a
            // "token-" purchase token, so each order id names one purchase.
            new RemoteApiManager().regInAppPurchase(new RegInAppRequestModel("102", "issue", "",
                    "com.jaltetix.archidom.issue102", order, 1L, "token-" + order, 0, 0, "com.jaltetix.archidom", "USD"))
                    .execute();
        }
    }

    @Test
    public void facebookLoginBindsTheGuestAndLoadsTheAccountsIssues() throws Exception {
        // The guest buys issue 102 under order GPA.11 before logging in, so the final bought-ids
        // assertion shows the guest's purchase reaching the logged-in account.
        guest("GPA.11");
        AccountLogin.getInstance().initFacebook();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The Facebook identity that the login receives comes from these two system properties;
        // the assertions below expect them as USER_ID and FULL_NAME.
        System.setProperty("facebook.user.id", "10001");
        System.setProperty("facebook.user.name", "Ann Reader");
        AccountLogin.getInstance().socialFacebookLogin(host);
        assertTrue(idleUntil(() -> mDone.get() != null));
        assertEquals("Facebook", mDone.get());
        assertTrue(SharedPreferenceUtils.isUserLoggedIn());
        assertEquals("10001", SharedPreferenceUtils.loadStringFromPreference("USER_ID"));
        assertEquals("Ann Reader", SharedPreferenceUtils.loadStringFromPreference("FULL_NAME"));
        // Binding the guest to the Facebook account leaves no guest data behind.
        assertFalse(SharedPreferenceUtils.isExistsGuestUserData());
        assertEquals(Collections.singleton("102"), MagazineResInfo.getInstance().getBoughtIds());
    }

    @Test
    public void theFirstActivityLogsInAgainWithTheStoredCredentials() throws Exception {
        // Stores the credentials a returning "Jaltetix" user would have, but with a password that
        // the server refuses.
        SharedPreferenceUtils.storeStringInPreference("LOGIN_PROVIDE", "Jaltetix");
        SharedPreferenceUtils.storeStringInPreference("USER_EMAIL", "reader@archidom.example");
        SharedPreferenceUtils.storeStringInPreference("USER_PASSWORD", "wrong");
        // The test makes no login call; starting an Activity is enough to trigger the login from
        // stored credentials.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // refused, then tried again with a fresh secure string, and refused again
        assertTrue(idleUntil(() -> !SharedPreferenceUtils.loadStringFromPreference("SEC_STR").isEmpty()));
        // Lets the second refused attempt finish before checking that the user is still logged
        // out.
        settle();
        assertFalse(SharedPreferenceUtils.isUserLoggedIn());

        // Stops the first activity so that the next start logs in again, this time with the
        // password the server accepts.
        first.pause().stop();
        SharedPreferenceUtils.storeStringInPreference("USER_PASSWORD", "Reader-2026");
        Robolectric.buildActivity(Activity.class).setup();
        // Waits until the user is logged in and the account's issue 102 has been loaded.
        assertTrue(idleUntil(() -> SharedPreferenceUtils.isUserLoggedIn() && MagazineResInfo.getInstance().getBoughtIds().contains("102")));
    }

    @Test
    public void restoreSucceedsOnlyForAKnownPurchase() throws Exception {
        // The first guest buys issue 102 under GPA.21; the second, fresh guest with no purchases
        // is then the current user who restores.
        guest("GPA.21");
        guest(null);
        Context context = RuntimeEnvironment.getApplication();
        // Purchase is built from its JSON through a private String constructor, so reflection
        // opens it.
        Constructor<Purchase> purchase = Purchase.class.getDeclaredConstructor(String.class);
        purchase.setAccessible(true);
        // The orderId value and the closing brace are left open; each call appends them to make
        // the full JSON.
        String json = "{\"productId\":\"com.jaltetix.archidom.issue102\",\"purchaseTime\":1,\"orderId\":\"";

        // An order the server does not know, GPA.99, shows no toast and never reaches the
        // login-complete listener.
        PurchaseManager.getInstance().restorePurchase(Collections.singletonList(purchase.newInstance(json + "GPA.99\"}")), context);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(mDone.get());

        // The known order GPA.21 completes the restore: mDone is set, the success toast appears,
        // and issue 102 is among the bought ids.
        PurchaseManager.getInstance().restorePurchase(Collections.singletonList(purchase.newInstance(json + "GPA.21\"}")), context);
        assertTrue(idleUntil(() -> mDone.get() != null));
        assertEquals(context.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton("102"), MagazineResInfo.getInstance().getBoughtIds());
    }
}
