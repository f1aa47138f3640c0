/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login). A login is answered on the
 * main thread, without a Facebook screen: when the system property facebook.user.id is set, with
 * onSuccess for that user (name from facebook.user.name) and a new access token, which become the
 * current AccessToken and Profile; when it is not set, with onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String userId = System.getProperty("facebook.user.id", "");
        final String name = System.getProperty("facebook.user.name", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> callback = mCallback;
            if (callback == null) {
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                callback.onCancel();
            } else {
                AccessToken token = new AccessToken(userId);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(name));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
