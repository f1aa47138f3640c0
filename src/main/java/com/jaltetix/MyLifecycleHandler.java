/*
 * Runs a saved login again each time the app comes back to the foreground, by counting activity
 * starts and stops across all activities. The provider stored under LOGIN_PROVIDE picks the path:
 * Jaltetix credentials go through RemoteApiManager and are answered by loginCallback, while
 * Twitter and Facebook are handed to AccountLogin. When the first credential login comes back with
 * an error, a fresh secure string is requested and stored under SEC_STR, and the login is sent
 * again. A successful login sets LOGIN_STATE, binds the guest account and loads bought issues and
 * subscriptions.
 */
package com.jaltetix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaltetix.data.accountSettings.AccountSettings;
import com.jaltetix.data.accountSettings.loginsecstr.Full_LoginSecStr;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseAccessToken;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so both counts span every activity this handler sees; they are never reset, and only
     * their difference is used.
     */
    private static int started;
    /**
     * Calls in this list are cancelled and dropped whenever any activity stops.
     */
    private List<Call> mCalls = new ArrayList<>();
    /**
     * Filled on the first onActivityCreated and then reused for the life of the handler.
     */
    private RemoteApiManager mRemoteApiManager;
    private AccountLogin mAccountLogin;

    private static int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (mRemoteApiManager == null) {
            mRemoteApiManager = new RemoteApiManager();
        }
        if (mAccountLogin == null) {
            mAccountLogin = AccountLogin.getInstance();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (1-0=1, login runs), B starts before A stops (2-0=2, no login), both
        // stop (2-2), the app reopens (3-2=1, login runs again).
        started++;
        // App came to the foreground: exactly one started activity more than stopped ones
        if (started - stopped == 1) {
            autoLogin();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Counting stops rather than lowering started means the difference returns to 1 only after
        // every started activity has stopped.
        stopped++;
        // Null entries are skipped; every other call is cancelled before the list is cleared.
        for (Call call : mCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        mCalls.clear();
    }

    /**
     * True only from a Jaltetix auto-login until its first error reply, which limits the
     * secure-string retry to one round.
     */
    private boolean mFirstLoginAttempt;

    private void autoLogin() {
        // A provider other than the three names checked below leaves the app without any
        // auto-login.
        String loginType = SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE");
        if (loginType.equals("Jaltetix")) {
            mFirstLoginAttempt = true;
            login();
        } else if (loginType.equals("Twitter") || loginType.equals("Facebook")) {
            socialJaltetixLogin();
        }
    }

    private void loginSecStr() {

        // Cleared before sending, so an error on the logins these replies trigger does not lead
        // back here.
        mFirstLoginAttempt = false;
        // Two secure-string requests go out; each good reply stores SEC_STR and sends its own
        // login, so loginCallback may run twice.
        Call<ResponseAccessToken> call = JCSIPApi.getJcsipEndpoints().fetchAccessToken();
        call.enqueue(accessTokenCallback);

        mRemoteApiManager.getLoginSecStr().enqueue(loginSecStrCallback);
    }


    private void login() {
        String email = SharedPreferenceUtils.loadStringFromPreference("USER_EMAIL");
        String password = SharedPreferenceUtils.loadStringFromPreference("USER_PASSWORD");

        // The reply reaches loginCallback, which starts the retry through loginSecStr on an error.
        mRemoteApiManager.login(email, password).enqueue(loginCallback);
    }


    private void socialJaltetixLogin() {
        String loginType = SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE");
        String id = SharedPreferenceUtils.loadStringFromPreference("USER_ID");
        String fullname = SharedPreferenceUtils.loadStringFromPreference("FULL_NAME");

        // Social logins are completed by AccountLogin rather than loginCallback, so they never
        // take the retry path.
        mAccountLogin.socialLogin(loginType, id, fullname);
    }

    private void getBoughtIssues() {
        mAccountLogin.getBoughtIssues();
    }

    public void getSubscriptions() {
        mAccountLogin.getSubscriptions();
    }

    Callback<ResponseAccessToken> accessTokenCallback = new Callback<ResponseAccessToken>() {
        @Override
        public void onResponse(Call<ResponseAccessToken> call, Response<ResponseAccessToken> response) {
            // Each link of the reply is checked; if the secure string is missing, nothing is
            // stored and no login is sent.
            if (response != null && response.body() != null && response.body().data != null && response.body().data.secureString != null) {
                String secStr = response.body().data.secureString;
                SharedPreferenceUtils.storeStringInPreference("SEC_STR", secStr);

                String email = SharedPreferenceUtils.loadStringFromPreference("USER_EMAIL");
                String password = SharedPreferenceUtils.loadStringFromPreference("USER_PASSWORD");
                mRemoteApiManager.login(email, password).enqueue(loginCallback);
            }
        }

        @Override
        public void onFailure(Call<ResponseAccessToken> call, Throwable t) {

        }
    };

    Callback<Full_LoginSecStr> loginSecStrCallback = new Callback<Full_LoginSecStr>() {
        @Override
        public void onResponse(Call<Full_LoginSecStr> call, Response<Full_LoginSecStr> response) {
            if (response != null && response.body() != null && response.body().getResponse() != null) {
                // Fully qualified because the simple name Response already refers to the retrofit
                // class.
                com.jaltetix.data.accountSettings.loginsecstr.Response myResponse = response.body().getResponse();
                String secStr = myResponse.getGetLoginSecStr().getSecstr();
                SharedPreferenceUtils.storeStringInPreference("SEC_STR", secStr);

                String email = SharedPreferenceUtils.loadStringFromPreference("USER_EMAIL");
                String password = SharedPreferenceUtils.loadStringFromPreference("USER_PASSWORD");
                mRemoteApiManager.login(email, password).enqueue(loginCallback);
            }
        }

        @Override
        public void onFailure(Call<Full_LoginSecStr> call, Throwable t) {
            LogUtils.e(t.getMessage());
        }
    };

    Callback<AccountSettings> loginCallback = new Callback<AccountSettings>() {
        @Override
        public void onResponse(Call<AccountSettings> call, Response<AccountSettings> response) {
            if (response != null && response.body() != null) {

                AccountSettings myResponse = response.body();
                // An error code of zero means success; any other code counts as a rejected login.
                if (myResponse.getError() == 0) {
                    // Set first, so the flag is already stored when the guest binding and purchase
                    // lookups begin.
                    SharedPreferenceUtils.storeBooleanInPreference("LOGIN_STATE", true);
                    bindGuestAccount();
                    getBoughtIssues();
                    getSubscriptions();
                } else {
                    // Retry once with a fresh secure string
                    if (mFirstLoginAttempt) {
                        loginSecStr();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<AccountSettings> call, Throwable t) {
            LogUtils.e(t.getMessage());
        }
    };

    private void bindGuestAccount() {
        GuestManager.getInstance().bindGuestAccount(null);
    }
}
