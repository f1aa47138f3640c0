package com.jaltetix.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltetix.JaltetixApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings, in one preferences file. Keys the callers name themselves ("LOGIN_PROVIDE",
 * "USER_EMAIL", "USER_PASSWORD", "USER_ID", "FULL_NAME", "LOGIN_STATE", "SEC_STR", "COOKIES") are
 * read and written through the generic load/store methods; the rest have their own methods.
 */
public final class SharedPreferenceUtils {

    private static final String PREFERENCES_NAME = "jaltetix_preferences";

    private static final String LOGIN_STATE = "LOGIN_STATE";
    /** The id of the guest account made by user/guest/reg: a JWT that stands for the guest. */
    private static final String GUEST_ACCOUNT_ID = "GUEST_ACCOUNT_ID";
    private static final String GUEST_DATA_EXISTS = "GUEST_DATA_EXISTS";
    private static final String GUEST_USER = "GUEST_USER";
    private static final String FIRST_TIME_LAUNCHED = "FIRST_TIME_LAUNCHED";
    private static final String PAID_STATUS = "PAID_STATUS";
    private static final String ACCESSED_MAGAZINES = "ACCESSED_MAGAZINES";
    private static final String NOTIFICATION_TOKEN = "NOTIFICATION_TOKEN";
    private static final String NOTIFICATION_NEW_ISSUE = "NOTIFICATION_NEW_ISSUE";
    private static final String NOTIFICATION_SUBSCRIPTION_EXPIRE = "NOTIFICATION_SUBSCRIPTION_EXPIRE";
    private static final String NOTIFICATION_APP_UPDATE = "NOTIFICATION_APP_UPDATE";
    private static final String ACCOUNT_STATUS_CHANGE = "ACCOUNT_STATUS_CHANGE";

    /**
     * What belongs to the device rather than to the signed-in account, and so outlives a logout:
     * the unbound guest account, first launch, paid status, unlocked issues, notifications.
     */
    private static final List<String> GLOBAL_KEYS = Arrays.asList(GUEST_ACCOUNT_ID, GUEST_DATA_EXISTS,
            FIRST_TIME_LAUNCHED, PAID_STATUS, ACCESSED_MAGAZINES, NOTIFICATION_TOKEN,
            NOTIFICATION_NEW_ISSUE, NOTIFICATION_SUBSCRIPTION_EXPIRE, NOTIFICATION_APP_UPDATE);

    private SharedPreferenceUtils() {
    }

    private static SharedPreferences prefs() {
        return JaltetixApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key is missing. */
    public static String loadStringFromPreference(String key) {
        return prefs().getString(key, "");
    }

    public static void storeStringInPreference(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void storeBooleanInPreference(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** A copy that the caller may change; empty when the key is missing. */
    public static HashSet<String> loadStringSet(String key) {
        return new HashSet<>(prefs().getStringSet(key, Collections.<String>emptySet()));
    }

    public static void storeStringSet(String key, Set<String> values) {
        prefs().edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public static boolean isUserLoggedIn() {
        return prefs().getBoolean(LOGIN_STATE, false);
    }

    /** The user goes on as a guest. */
    public static boolean isExistsGuestUser() {
        return prefs().getBoolean(GUEST_USER, false);
    }

    public static void putExistsGuestUser(boolean isGuest) {
        storeBooleanInPreference(GUEST_USER, isGuest);
    }

    /** A guest account was made on this device and is not bound to an account yet. */
    public static boolean isExistsGuestUserData() {
        return prefs().getBoolean(GUEST_DATA_EXISTS, false);
    }

    public static void putGuestUserData(String accountId, boolean exists) {
        prefs().edit().putString(GUEST_ACCOUNT_ID, accountId).putBoolean(GUEST_DATA_EXISTS, exists).apply();
    }

    public static String getGuestUserAccountID() {
        return prefs().getString(GUEST_ACCOUNT_ID, "");
    }

    /** After the guest account is bound to the user's account. */
    public static void clearGuestUserData() {
        prefs().edit().remove(GUEST_ACCOUNT_ID).remove(GUEST_DATA_EXISTS).remove(GUEST_USER).apply();
    }

    /** A logged-in or a guest user. */
    public static boolean isExistsUser() {
        return isUserLoggedIn() || isExistsGuestUser();
    }

    /** The guest account's JWT (its account id), sent while no user is logged in; "" if none. */
    public static String getAccountIdJWT() {
        return getGuestUserAccountID();
    }

    /** True on the first launch, or after putIsFirstTimeLaunched(true); the call stores false. */
    public static boolean isFirstTimeLaunchedAndSetFalse() {
        boolean first = prefs().getBoolean(FIRST_TIME_LAUNCHED, true);
        if (first) {
            putIsFirstTimeLaunched(false);
        }
        return first;
    }

    public static void putIsFirstTimeLaunched(boolean isFirst) {
        storeBooleanInPreference(FIRST_TIME_LAUNCHED, isFirst);
    }

    /** A password-protected issue that was unlocked on this device. */
    public static boolean wasMagazineAccessed(String magazineId) {
        return loadStringSet(ACCESSED_MAGAZINES).contains(magazineId);
    }

    public static void putMagazineAccessed(String magazineId) {
        HashSet<String> ids = loadStringSet(ACCESSED_MAGAZINES);
        ids.add(magazineId);
        storeStringSet(ACCESSED_MAGAZINES, ids);
    }

    /** Some issue of the app has a price, so purchases can be restored. */
    public static boolean getPaidStatus() {
        return prefs().getBoolean(PAID_STATUS, false);
    }

    public static void setPaidStatus() {
        storeBooleanInPreference(PAID_STATUS, true);
    }

    /** [new issue, subscription expiry, app update], as sent to the server. */
    public static void putNotificationsSettingsParams(boolean[] settings) {
        prefs().edit().putBoolean(NOTIFICATION_NEW_ISSUE, settings[0])
                .putBoolean(NOTIFICATION_SUBSCRIPTION_EXPIRE, settings[1])
                .putBoolean(NOTIFICATION_APP_UPDATE, settings[2]).apply();
    }

    /** As last accepted by the server; each is on until the user turns it off. */
    public static boolean[] getNotificationsSettingsParams() {
        SharedPreferences prefs = prefs();
        return new boolean[]{prefs.getBoolean(NOTIFICATION_NEW_ISSUE, true),
                prefs.getBoolean(NOTIFICATION_SUBSCRIPTION_EXPIRE, true),
                prefs.getBoolean(NOTIFICATION_APP_UPDATE, true)};
    }

    public static void putNotificationToken(String token) {
        storeStringInPreference(NOTIFICATION_TOKEN, token);
    }

    public static String getNotificationToken() {
        return prefs().getString(NOTIFICATION_TOKEN, "");
    }

    /** Logout: forgets the account (login, cookies, guest flag) and keeps the device's data. */
    public static void clearAllExceptGlobalData() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!GLOBAL_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void setAccountStatusChange(boolean changed) {
        storeBooleanInPreference(ACCOUNT_STATUS_CHANGE, changed);
    }
}
