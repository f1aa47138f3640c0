/*
 * A process-wide singleton whose listeners are overwritten by each login page as it is created.
 * Facebook results arrive through the callback manager fed by fbOnActivityResult. Twitter results
 * come through onTwitterLoginResult, which gets the access token on a separate thread and then
 * returns to the main thread. Both paths end in socialLogin, which logs in to the service, stores
 * the login, binds the guest account and reports to the social listener. loadSubscriptionInfo then
 * starts two requests and counts them down in loaded, which sends a local broadcast and calls the
 * login listener once both have ended, whether they succeeded or not.
 */
package com.jaltetix.fragment.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.asynctask.TwitterAuthenticateTask;
import com.jaltetix.constants.TwitterConstants;
import com.jaltetix.data.accountSettings.AccountSettings;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.interfaces.SocialCompleteListener;
import com.jaltetix.interfaces.UserInfoLoadListener;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseBoughtMagazines;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSubscriptions;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.TwitterUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import twitter4j.auth.AccessToken;

/**
 * The account's logins and what the account owns: Facebook and Twitter sign-in followed by the
 * service's own social login, and the bought issues and subscribed sets kept in MagazineResInfo.
 */
public class AccountLogin {

    /**
     * After a social login the type is stored under LOGIN_PROVIDE. socialLogin compares it only
     * with TWITTER, so any other value takes the Facebook request.
     */
    private static final String FACEBOOK = "Facebook";
    private static final String TWITTER = "Twitter";

    private static AccountLogin sInstance;

    private SocialCompleteListener mSocialCompleteListener;
    private UserInfoLoadListener mLoginCompleteListener;
    private CallbackManager mCallbackManager;
    /** Loads of loadSubscriptionInfo still running. */
    private int mPendingLoads;

    private AccountLogin() {
    }

    /**
     * synchronized makes the lazy creation happen once, even if two threads ask for the first time
     * together.
     */
    public static synchronized AccountLogin getInstance() {
        if (sInstance == null) {
            sInstance = new AccountLogin();
        }
        return sInstance;
    }

    public void setSocialCompleteListener(SocialCompleteListener listener) {
        mSocialCompleteListener = listener;
    }

    public void setLoginCompleteListener(UserInfoLoadListener listener) {
        mLoginCompleteListener = listener;
    }

    public void initFacebook() {
        FacebookSdk.sdkInitialize(JaltetixApplication.getContext());
        // Each call replaces the callback manager, so results must be fed to the one created by
        // the latest initFacebook.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = Profile.getCurrentProfile();
                // The current profile can still be null right after login, so the name falls back
                // to an empty string.
                socialLogin(FACEBOOK, loginResult.getAccessToken().getUserId(), profile == null ? "" : profile.getName());
            }

            @Override
            public void onCancel() {
                // A cancel is only logged and no listener is called.
                LogUtils.i("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                socialFail(error.getMessage());
            }
        });
    }

    public void fbOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void socialFacebookLogin(Activity activity) {
        // The result returns through the host activity's onActivityResult, which must hand it to
        // fbOnActivityResult before the callback registered above can run.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /** Opens Twitter's sign-in page; onTwitterLoginResult gets its result (request code 3). */
    public void socialTwitterLogin(Activity activity) {
        new TwitterAuthenticateTask(activity).execute();
    }

    /** The result of Twitter's sign-in page: exchanges its verifier for the access token. */
    public void onTwitterLoginResult(Intent data) {
        // Without data, or without a verifier in it, the method ends here and no listener is
        // called.
        final String verifier = data == null ? null
                : data.getStringExtra(TwitterConstants.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
        if (verifier == null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The token exchange runs on its own thread, and its result is posted to the main looper,
        // so onTwitterAccessToken and the listeners it reaches run on the main thread.
        new Thread(() -> {
            AccessToken token = TwitterUtils.getInstance().getAccessToken(verifier);
            mainHandler.post(() -> onTwitterAccessToken(token));
        }).start();
    }

    private void onTwitterAccessToken(AccessToken token) {
        // A null token is reported to the social listener as the generic social-login failure.
        if (token == null) {
            socialFail(JaltetixApplication.getContext().getString(R.string.social_login_failed));
            return;
        }
        // The token and secret are written before the service login, so they stay stored even if
        // that login then fails.
        PreferenceManager.getDefaultSharedPreferences(JaltetixApplication.getContext()).edit()
                .putString(TwitterConstants.PREFERENCE_TWITTER_OAUTH_TOKEN, token.getToken())
                .putString(TwitterConstants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, token.getTokenSecret())
                .putBoolean(TwitterConstants.PREFERENCE_TWITTER_IS_LOGGED_IN, true)
                .apply();
        socialLogin(TWITTER, String.valueOf(token.getUserId()), token.getScreenName());
    }

    /**
     * Logs in to the service with a Facebook or Twitter identity and stores the login; the guest
     * account is bound before the listener hears of the success.
     */
    public void socialLogin(final String loginType, final String userId, final String fullName) {
        RemoteApiManager api = new RemoteApiManager();
        // Any type other than TWITTER, FACEBOOK included, uses the Facebook endpoint.
        Call<AccountSettings> call = TWITTER.equals(loginType)
                ? api.socialTwitterJLogin(userId, fullName) : api.socialFBJLogin(userId, fullName);
        call.enqueue(new Callback<AccountSettings>() {
            @Override
            public void onResponse(Call<AccountSettings> call, Response<AccountSettings> response) {
                // Success needs a 2xx answer, a body and an error field of 0, so a 2xx answer with
                // a non-zero error counts as a failure.
                if (response.isSuccessful() && response.body() != null && response.body().getError() == 0) {
                    SharedPreferenceUtils.storeStringInPreference("LOGIN_PROVIDE", loginType);
                    SharedPreferenceUtils.storeStringInPreference("USER_ID", userId);
                    SharedPreferenceUtils.storeStringInPreference("FULL_NAME", fullName);
                    SharedPreferenceUtils.storeBooleanInPreference("LOGIN_STATE", true);
                    // When bindGuestAccount returns true, socialSuccess is left to the callback
                    // handed to it; when it returns false, socialSuccess is called here at once.
                    if (!GuestManager.getInstance().bindGuestAccount(AccountLogin.this::socialSuccess)) {
                        socialSuccess();
                    }
                } else {
                    socialFail(JaltetixApplication.getContext().getString(R.string.social_login_failed));
                }
            }

            @Override
            public void onFailure(Call<AccountSettings> call, Throwable t) {
                socialFail(t.getMessage());
            }
        });
    }

    private void socialSuccess() {
        if (mSocialCompleteListener != null) {
            mSocialCompleteListener.onSocialSuccess();
        }
    }

    private void socialFail(String message) {
        LogUtils.e("Social login failed: " + message);
        if (mSocialCompleteListener != null) {
            mSocialCompleteListener.onSocialFail(message);
        }
    }

    /** Loads the bought issues and the subscriptions, then tells the login listener. */
    public void loadSubscriptionInfo() {
        // The count is set before either request is enqueued, and each of the two callbacks, on
        // success or on failure, brings it one step toward zero.
        mPendingLoads = 2;
        getBoughtIssues();
        getSubscriptions();
    }

    /**
     * When called alone, its loaded call finds the count at 0 and does nothing. If a
     * loadSubscriptionInfo is still running, though, this answer counts toward that total.
     */
    public void getBoughtIssues() {
        JCSIPApi.getJcsipEndpoints().fetchBoughtMagazinesIDs().enqueue(new Callback<ResponseBoughtMagazines>() {
            @Override
            public void onResponse(Call<ResponseBoughtMagazines> call, Response<ResponseBoughtMagazines> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // The stored ids are replaced only on a full answer; a refused answer or one
                    // without data keeps the old ids, and loaded still runs.
                    replace(MagazineResInfo.getInstance().getBoughtIds(), response.body().data);
                }
                loaded();
            }

            @Override
            public void onFailure(Call<ResponseBoughtMagazines> call, Throwable t) {
                LogUtils.e("Bought issues not loaded: " + t.getMessage());
                loaded();
            }
        });
    }

    public void getSubscriptions() {
        JCSIPApi.getJcsipEndpoints().fetchSubscriptions().enqueue(new Callback<ResponseSubscriptions>() {
            @Override
            public void onResponse(Call<ResponseSubscriptions> call, Response<ResponseSubscriptions> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // Only each subscription's set id is kept, and the HashSet folds duplicates,
                    // so set ids "a", "a", "b" give two entries.
                    Set<String> setIds = new HashSet<>();
                    for (ResponseSubscriptions.Subscription subscription : response.body().data) {
                        setIds.add(subscription.setId);
                    }
                    replace(MagazineResInfo.getInstance().getSubscriptionIds(), setIds);
                }
                loaded();
            }

            @Override
            public void onFailure(Call<ResponseSubscriptions> call, Throwable t) {
                LogUtils.e("Subscriptions not loaded: " + t.getMessage());
                loaded();
            }
        });
    }

    /**
     * Clears and refills the given set in place instead of replacing it. fresh must not be that
     * same set, or clear would empty it before addAll.
     */
    private static void replace(Set<String> ids, Collection<String> fresh) {
        ids.clear();
        ids.addAll(fresh);
    }

    private void loaded() {
        // The guard keeps the count from going below zero on extra calls. With two loads, the
        // first call drops 2 to 1 and does nothing, and the second drops 1 to 0, sends the
        // broadcast and notifies.
        if (mPendingLoads > 0 && --mPendingLoads == 0) {
            Context context = JaltetixApplication.getContext();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("filter_update_id_set"));
            if (mLoginCompleteListener != null) {
                // The listener receives the provider stored by the last login, such as the Twitter
                // type after a Twitter sign-in.
                mLoginCompleteListener.onUserInfoComplete(SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE"));
            }
        }
    }
}
