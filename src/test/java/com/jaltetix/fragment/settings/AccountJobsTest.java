/*
 * Drives the account and settings flows from the main activity against the stub server: login,
 * forgotten password, new account, password change, logout, Twitter and Facebook sign-in, guest
 * accounts, notification switches and the About pages. mShown is the activity whose window and
 * dialogs are read; it is switched to the subscribe activity while that screen is in front. Views
 * are found through find, which looks inside the dialog frame first and then in the whole
 * activity. Waits go through idleUntil, whose result every call asserts. answer taps a view,
 * returns the text of the message dialog the tap raises and dismisses it, so each step starts with
 * no message open.
 */
package com.jaltetix.fragment.settings;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.settle;
import static com.jaltetix.StubServerRule.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.activity.OAuthActivity;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.constants.TwitterConstants;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The account and settings pages, run from the app's start as a user runs them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port")
public class AccountJobsTest {

    /**
     * The account the stub server accepts; a different password or address is refused in the tests
     * below.
     */
    private static final String EMAIL = "reader@archidom.example";
    private static final String PASSWORD = "Reader-2026";

    /**
     * Holds the copy of the server's data that one test changes, removed after each test.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    @Rule
    public final StubServerRule mServer = new StubServerRule();
    private ActivityController<FragmentChangeActivity> mController;
    /**
     * Set to the subscribe activity in the guest tests and back to main afterwards; texts() and
     * find() read whichever it holds.
     */
    private Activity mShown;

    @Before
    public void setUp() throws Exception {
        mController = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        mShown = mController.get();
        // idleUntil returns false on timeout, so the wait is wrapped in assertTrue to make a
        // timeout fail the test.
        assertTrue(idleUntil(() -> texts().contains("Archidom Summer")));
    }

    /** The texts on the screen: the activity's and its shown dialogs'. */
    private List<String> texts() {
        // Dialogs have their own windows, so their texts are added to the activity's to cover
        // messages and dialog pages.
        List<String> out = StubServerRule.texts(mShown.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.addAll(StubServerRule.texts(dialog.getWindow().getDecorView()));
            }
        }
        return out;
    }

    private FragmentChangeActivity main() {
        return mController.get();
    }

    /** Taps the row of the sliding menu that reads so. */
    private void menu(String row) throws InterruptedException {
        main().getSlidingMenu().showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // Every row whose text matches exactly is clicked, not only the first.
        for (TextView view : views(main().findViewById(R.id.menu_frame), TextView.class)) {
            if (view.getText().toString().equals(row)) {
                view.performClick();
            }
        }
        settle();
    }

    /** The rows of the sliding menu: the user's name (when there is a user), screens, settings. */
    private List<String> menuRows() {
        main().getSlidingMenu().showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = StubServerRule.texts(main().findViewById(R.id.menu_frame));
        // Closes the menu again without animation, so later taps reach the content.
        main().getSlidingMenu().showContent(false);
        return rows;
    }

    /** The view on the shown dialog page, else on the screen. */
    private View find(int id) {
        // An id such as et_email can exist both on a settings page inside the dialog frame and on
        // the library's login panel; the frame is searched first, so the page's field wins.
        View frame = mShown.findViewById(R.id.dialog_frame);
        View view = frame == null ? null : frame.findViewById(id);
        return view != null ? view : mShown.findViewById(id);
    }

    private void type(int id, String text) throws InterruptedException {
        // Fields appear only after their page has been added, so typing waits for them.
        assertTrue(idleUntil(() -> find(id) != null));
        ((TextView) find(id)).setText(text);
    }

    private void tap(int id) throws InterruptedException {
        // The view must also be shown, which keeps a tap from landing on a page that is not yet
        // visible.
        assertTrue(idleUntil(() -> find(id) != null && find(id).isShown()));
        find(id).performClick();
    }

    /** Taps the view, then reads and closes the message dialog that it brings up. */
    private String answer(int id) throws InterruptedException {
        // The dialog from before the tap is remembered, so the wait below ends only on a new
        // dialog and never on an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(id);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of an AlertDialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so the next answer or texts() call does not see this message.
        dialog.dismiss();
        return message;
    }

    private void login(String email, String password) throws InterruptedException {
        type(R.id.et_email, email);
        type(R.id.et_password, password);
        tap(R.id.btn_login);
    }

    private boolean dialogShown() {
        // A fragment under the "settings" tag means a dialog page, such as login, is open.
        return main().getSupportFragmentManager().findFragmentByTag("settings") != null;
    }

    private boolean loginPanelShown() {
        return main().findViewById(R.id.layout_login).isShown();
    }

    private String text(int id) {
        return main().getString(id);
    }

    private void logout(int button) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        menu(text(R.string.menu_logout));
        // Logging out first shows a confirmation dialog; the wait ends when a new one appears.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Twitter's sign-in page (OAuthActivity, request code 3) loads the server's authorize page, whose
     * redirect to the app's callback ends it with the verifier; its result goes back.
     */
    private void signInOnTwitter() throws Exception {
        // The one-element array lets the lambda keep what it found. Once set, the condition stops
        // calling getNextStartedActivityForResult, which removes the intent it returns.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(idleUntil(() -> started[0] != null || (started[0] = shadowOf(main()).getNextStartedActivityForResult()) != null));
        assertEquals(3, started[0].requestCode);
        assertEquals(OAuthActivity.class.getName(), started[0].intent.getComponent().getClassName());
        String url = started[0].intent.getStringExtra(TwitterConstants.STRING_EXTRA_AUTHENTICATION_URL);
        assertTrue(url, url.startsWith(mServer.getOrigin() + "/oauth/authenticate?oauth_token="));
        OAuthActivity page = Robolectric.buildActivity(OAuthActivity.class, started[0].intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // With redirects turned off, the Location header of the authorize page's response is the
        // callback URL itself.
        String callback = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(url).build()).execute().header("Location");
        // Returning true shows the page handled the callback; the assertion below shows it then
        // finished with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Hands the page's result to the main activity, as the system would when the page closes.
        shadowOf(main()).receiveResult(started[0].intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void loginFromTheLibraryPanelRefusesAWrongPasswordThenFillsTheLibraryAndMenu() throws Exception {
        menu("My Library");
        assertTrue(idleUntil(this::loginPanelShown));
        // The panel's button opens the login page, where the checks below take place.
        tap(R.id.btn_submit);
        // With both fields empty, the form asks for every field.
        assertEquals(text(R.string.account_fill_all_fields), answer(R.id.btn_login));
        type(R.id.et_email, "reader@archidom");
        type(R.id.et_password, PASSWORD);
        // An address with no dot in its domain is refused as invalid.
        assertEquals(text(R.string.account_invalid_email), answer(R.id.btn_login));
        type(R.id.et_email, EMAIL);
        type(R.id.et_password, "Reader-2025");
        assertEquals("Wrong e-mail or password", answer(R.id.btn_login));
        assertFalse(SharedPreferenceUtils.isUserLoggedIn());
        // no session kept from a refused login; the login's one is
        assertTrue(SharedPreferenceUtils.loadStringSet("COOKIES").isEmpty());
        assertTrue(dialogShown());

        login(EMAIL, PASSWORD);
        assertTrue(idleUntil(() -> !dialogShown() && texts().contains("Archidom Summer")));
        assertFalse(loginPanelShown());
        assertEquals(1, SharedPreferenceUtils.loadStringSet("COOKIES").size());
        // The account's purchases replace the bought ids, here exactly one issue.
        assertEquals(Collections.singleton("102"), MagazineResInfo.getInstance().getBoughtIds());
        // When logged in, the menu starts with the user's e-mail and offers Change password and
        // Log out.
        assertEquals(Arrays.asList(EMAIL, "Featured", "Explore", "My Library",
                "Change password", "Notifications", "About", "Log out"), menuRows());
    }

    @Test
    public void forgotPasswordMailsAKnownAddressOnly() throws Exception {
        menu("Log in");
        // The same link gives four answers in turn: no address typed, an unknown address, a known
        // one, and a failed request once the server is stopped.
        assertEquals(text(R.string.forgot_password_enter_email), answer(R.id.tv_forgot_password));
        type(R.id.et_email, "nobody@archidom.example");
        assertEquals(text(R.string.forgot_password_unknown_email), answer(R.id.tv_forgot_password));
        type(R.id.et_email, EMAIL);
        assertEquals(text(R.string.forgot_password_sent), answer(R.id.tv_forgot_password));
        mServer.stop();
        assertEquals(text(R.string.account_request_failed), answer(R.id.tv_forgot_password));
    }

    @Test
    public void newAccountFromTheLibraryPanelRefusesATakenEmailAndLogsInWithTheNewOne() throws Exception {
        menu("My Library");
        tap(R.id.tv_join_jaltetix);
        assertTrue(idleUntil(() -> find(R.id.et_full_name) != null));
        assertEquals(text(R.string.account_fill_all_fields), answer(R.id.btn_submit));
        type(R.id.et_full_name, "Nell Reader");
        type(R.id.et_email, EMAIL);
        type(R.id.et_password, "Nell-2026");
        // An address the server already knows is refused.
        assertEquals(text(R.string.create_account_email_taken), answer(R.id.btn_submit));
        type(R.id.et_email, "nell@archidom.example");
        tap(R.id.btn_submit);
        assertTrue(idleUntil(() -> !dialogShown() && !loginPanelShown()));
        assertEquals("nell@archidom.example", SharedPreferenceUtils.loadStringFromPreference("USER_EMAIL"));
        // Error 0 from the server's own login shows the new account exists with the password typed
        // above.
        assertEquals(0, new RemoteApiManager().login("nell@archidom.example", "Nell-2026").execute().body().getError());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        menu("Log in");
        login(EMAIL, PASSWORD);
        assertTrue(idleUntil(() -> !dialogShown()));
        menu("Change password");
        type(R.id.et_current_password, PASSWORD);
        type(R.id.et_new_password, "Reader-2027");
        // The new and confirmed passwords differ, so the change is refused before the current
        // password matters.
        type(R.id.et_confirm_password, "Reader-2072");
        assertEquals(text(R.string.change_password_mismatch), answer(R.id.btn_submit));
        type(R.id.et_current_password, "Reader-2025");
        type(R.id.et_confirm_password, "Reader-2027");
        // With a wrong current password, the server refuses the change.
        assertEquals(text(R.string.change_password_wrong_current), answer(R.id.btn_submit));
        type(R.id.et_current_password, PASSWORD);
        assertEquals(text(R.string.change_password_done), answer(R.id.btn_submit));
        assertTrue(idleUntil(() -> !dialogShown()));

        assertEquals("Reader-2027", SharedPreferenceUtils.loadStringFromPreference("USER_PASSWORD"));
        // The old password now fails with error 1, while the new one returns 0.
        assertEquals(1, new RemoteApiManager().login(EMAIL, PASSWORD).execute().body().getError());
        assertEquals(0, new RemoteApiManager().login(EMAIL, "Reader-2027").execute().body().getError());
    }

    @Test
    public void logoutAsksFirstThenLeavesTheAccountEverywhere() throws Exception {
        menu("Log in");
        tap(R.id.btn_twitter_login);
        signInOnTwitter();
        assertTrue(idleUntil(() -> !dialogShown()));
        // The provider is stored under the key "LOGIN_PROVIDE".
        assertEquals("Twitter", SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE"));
        // the account of the verifier's access token
        assertEquals("300101", SharedPreferenceUtils.loadStringFromPreference("USER_ID"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main())
                .getBoolean(TwitterConstants.PREFERENCE_TWITTER_IS_LOGGED_IN, false));
        menu("My Library");
        assertTrue(idleUntil(() -> !loginPanelShown()));

        // Cancelling the confirmation leaves the user logged in.
        logout(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SharedPreferenceUtils.isUserLoggedIn());
        logout(DialogInterface.BUTTON_POSITIVE);
        assertTrue(idleUntil(this::loginPanelShown));
        assertFalse(SharedPreferenceUtils.isUserLoggedIn());
        // Logging out clears the provider and the Twitter flag.
        assertEquals("", SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main())
                .getBoolean(TwitterConstants.PREFERENCE_TWITTER_IS_LOGGED_IN, true));
        // When logged out, the menu has no user row and no Change password or Log out, but does
        // offer Log in and Create account.
        assertEquals(Arrays.asList("Featured", "Explore", "My Library",
                "Log in", "Create account", "Notifications", "About"), menuRows());
    }

    @Test
    public void facebookLoginFromTheLibraryPanelHidesThePanel() throws Exception {
        menu("My Library");
        assertTrue(idleUntil(this::loginPanelShown));
        // the login page, opened and left, does not keep the panel's logins
        tap(R.id.btn_submit);
        assertTrue(idleUntil(this::dialogShown));
        main().onBackPressed();
        assertTrue(idleUntil(() -> !dialogShown()));
        tap(R.id.btn_facebook_login);
        settle();
        // This first tap, before the properties below are set, logs nobody in.
        assertFalse(SharedPreferenceUtils.isUserLoggedIn());
        assertEquals("", SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE"));

        // With these properties set, the next tap completes a Facebook login under the given name,
        // which then heads the menu.
        System.setProperty("facebook.user.id", "10001");
        System.setProperty("facebook.user.name", "Ann Reader");
        tap(R.id.btn_facebook_login);
        assertTrue(idleUntil(() -> !loginPanelShown()));
        assertEquals("Facebook", SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE"));
        assertEquals(Arrays.asList("Ann Reader", "Featured", "Explore", "My Library", "Notifications", "About", "Log out"),
                menuRows());
        logout(DialogInterface.BUTTON_POSITIVE);
        // Logging out also clears Facebook's current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void guestAccountIsMadeOnceReusedAndBoundByALaterLogin() throws Exception {
        // Round 0 makes a guest and logs it out; round 1 logs in as guest again and checks that
        // the guest id does not change during that login.
        for (int round = 0; round < 2; round++) {
            mShown = main();
            tap(R.id.btn_subscribe);
            Intent subscribe = shadowOf(main()).getNextStartedActivityForResult().intent;
            ActivityController<SubscribeActivity> buy = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup();
            mShown = buy.get();
            assertTrue(idleUntil(() -> texts().contains("This issue")));
            ((View) mShown.findViewById(R.id.checkbox_subscription).getParent()).performClick();
            tap(R.id.btn_purchase);
            String guest = SharedPreferenceUtils.getGuestUserAccountID();
            tap(R.id.tv_login_guest);
            // After the guest login the purchase cannot go on, and the billing-unavailable message
            // shows.
            assertTrue(idleUntil(() -> texts().contains(text(R.string.billing_unavailable))));
            assertTrue(SharedPreferenceUtils.isExistsGuestUser());
            // the guest's id is the JWT the app's calls carry
            assertEquals(SharedPreferenceUtils.getGuestUserAccountID(), SharedPreferenceUtils.getAccountIdJWT());
            if (round == 0) {
                // Round 0 records the new guest id, which must not be empty.
                assertNotEquals("", guest = SharedPreferenceUtils.getGuestUserAccountID());
                buy.pause().stop().destroy();
                mShown = main();
                // Logging out removes the guest user, but round 1 then expects the same id back.
                logout(DialogInterface.BUTTON_POSITIVE);
                assertFalse(SharedPreferenceUtils.isExistsGuestUser());
            } else {
                assertEquals(guest, SharedPreferenceUtils.getGuestUserAccountID());
                buy.pause().stop().destroy();
            }
        }
        mShown = main();
        menu("My Library");
        tap(R.id.btn_submit);
        login(EMAIL, PASSWORD);
        // A real login clears the guest's data and the JWT the guest's calls carried.
        assertTrue(idleUntil(() -> !loginPanelShown() && !SharedPreferenceUtils.isExistsGuestUserData()));
        assertEquals("", SharedPreferenceUtils.getAccountIdJWT());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void guestAccountThatCannotBeMadeLeavesNoProgressShown() throws Exception {
        tap(R.id.btn_subscribe);
        Intent subscribe = shadowOf(main()).getNextStartedActivityForResult().intent;
        mShown = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        assertTrue(idleUntil(() -> texts().contains("This issue")));
        ((View) mShown.findViewById(R.id.checkbox_subscription).getParent()).performClick();
        tap(R.id.btn_purchase);
        mServer.stop();
        tap(R.id.tv_login_guest);
        // When guest creation fails, every progress bar is removed from the screen.
        assertTrue(idleUntil(() -> views(mShown.getWindow().getDecorView(), ProgressBar.class).isEmpty()));
        assertFalse(SharedPreferenceUtils.isExistsGuestUserData());
    }

    @Test
    public void returningToTheForegroundLogsInAgain() throws Exception {
        menu("Log in");
        login(EMAIL, PASSWORD);
        assertTrue(idleUntil(() -> !dialogShown()));
        mController.pause().stop();
        // meanwhile the session is gone
        main().getSharedPreferences("jaltetix_preferences", Context.MODE_PRIVATE).edit().remove("COOKIES").commit();
        // Clearing the ids means the bought issue can only come back from a new login.
        MagazineResInfo.getInstance().clearIds();
        mController.restart().start().resume();
        // Coming back to the foreground logs in again and reloads the account's purchases.
        assertTrue(idleUntil(() -> MagazineResInfo.getInstance().getBoughtIds().contains("102")));
    }

    @Test
    public void notificationSwitchesGoToTheServerAndShowAsSaved() throws Exception {
        menu("Notifications");
        tap(R.id.switch_subscription_expire);
        // The switch's stored flag at index 1 turns false once the tap has been saved.
        assertTrue(idleUntil(() -> !SharedPreferenceUtils.getNotificationsSettingsParams()[1]));
        main().onBackPressed();
        assertTrue(idleUntil(() -> !dialogShown()));
        menu("Notifications");
        assertTrue(idleUntil(() -> mShown.findViewById(R.id.switch_app_update) != null));
        // Reopening the page shows the switches as they were saved, with only the expiry switch
        // off.
        assertTrue(((SwitchCompat) mShown.findViewById(R.id.switch_new_issue)).isChecked());
        assertFalse(((SwitchCompat) mShown.findViewById(R.id.switch_subscription_expire)).isChecked());
        assertTrue(((SwitchCompat) mShown.findViewById(R.id.switch_app_update)).isChecked());

        // Asks the stub server directly what it stored for this device's Firebase token.
        String device = new OkHttpClient().newCall(new Request.Builder()
                .url(mServer.getOrigin() + "/jcsip/mobile/v1/device/linkDevice")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("device_token", FirebaseInstanceId.getInstance().getToken()).build())
                .build()).execute().body().string();
        // The server holds the same three settings, in this order and form.
        assertTrue(device, device.contains("\"NEW_ISSUE\":true,\"SUBSCRIPTION_EXPIRE\":false,\"APP_UPDATE\":true"));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void aboutShowsTheServersPagesOnlineAndTheBundledOnesOffline() throws Exception {
        menu("About");
        // Online, the About page loads its text from the server.
        assertTrue(idleUntil(() -> texts().contains("Archidom, version 1.1")));
        tap(R.id.tv_terms);
        assertTrue(idleUntil(() -> texts().contains("Terms of Service") && webView() != null
                && shadowOf(webView()).getLastLoadDataWithBaseURL() != null));
        String page = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        // The page is loaded as data rather than by URL; the viewport meta tag shows the app's
        // styling around the server's content.
        assertTrue(page, page.contains("<h1>Terms of use</h1>") && page.contains("name='viewport'"));

        main().onBackPressed();
        assertTrue(idleUntil(() -> !dialogShown()));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        menu("About");
        tap(R.id.tv_privacy);
        assertTrue(idleUntil(() -> texts().contains("Privacy Policy") && webView() != null));
        // Offline, the bundled asset is loaded by its file URL instead.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aServerPageWithoutAHeadShowsWithTheAppsStyle() throws Exception {
        Path data = Paths.get("stubs/server/data");
        Path copy = mTemp.newFolder().toPath();
        // Files.walk lists each directory before its contents, so copying in this order creates
        // every directory before the files that go in it.
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(data.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Replaces the terms page with a bare fragment that has no head of its own.
        Files.write(copy.resolve("pages/terms.html"), "<h1>Terms of use</h1>".getBytes(StandardCharsets.UTF_8));
        // The server now serves the changed copy, so only this page differs.
        mServer.restart(copy);
        menu("About");
        tap(R.id.tv_terms);
        assertTrue(idleUntil(() -> webView() != null && shadowOf(webView()).getLastLoadDataWithBaseURL() != null));
        String page = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        // The viewport tag appears even though the page had no head, so the app added the head
        // itself.
        assertTrue(page, page.contains("<h1>Terms of use</h1>") && page.contains("name='viewport'"));
    }

    private WebView webView() {
        // The first WebView found in the shown window, or null while none has been added yet.
        List<WebView> views = views(mShown.getWindow().getDecorView(), WebView.class);
        return views.isEmpty() ? null : views.get(0);
    }
}
