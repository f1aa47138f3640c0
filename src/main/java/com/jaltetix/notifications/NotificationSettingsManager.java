/*
 * Eager singleton that registers this device's push token with the JCSIP API and uploads the
 * user's notification preferences. The token comes from shared preferences, from Firebase, or from
 * refreshToken's argument. It is cached in mToken, which every upload reads and which each success
 * callback writes back to shared preferences. Settings are sent together with the token and are
 * saved locally only after the server accepts them.
 */
package com.jaltetix.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseUpdateNotificationSettings;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseUpdateNotificationToken;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NotificationSettingsManager {

    private final static int RESULT_OK = 0;
    /**
     * Created when the class loads, so init reads the stored token only once per process.
     */
    private static NotificationSettingsManager INSTANCE = new NotificationSettingsManager();

    private String mToken;
    /**
     * Holds the caller's array itself, not a copy. The success callback reads it at response time,
     * so if a second call is made before the first response arrives, the newer states are saved.
     */
    private boolean[] mSettingsStates;

    @NonNull
    public static NotificationSettingsManager getInstance() {
        return INSTANCE;
    }//end getInstance()

    private NotificationSettingsManager() {
        init();
    }//end NotificationSettingsManager()

    public void sendNotificationSettings(@NonNull boolean[] settings) {
        if (mToken == null) {
            // With no token yet, this asks Firebase directly and skips the stored token. Nothing
            // is sent when Firebase has none either.
            mToken = getToken(true);
            if (mToken == null) {
                return;
            }
        }
        mSettingsStates = settings;
        HashMap<String, Object> settingsMap = new HashMap<>();
        RequestBody token = RequestBody.create(MediaType.parse("text/plain"), mToken);
        // Index 0 is NEW_ISSUE, 1 is SUBSCRIPTION_EXPIRE and 2 is APP_UPDATE, so settings needs at
        // least three entries. For example, {true, false, true} sends NEW_ISSUE true,
        // SUBSCRIPTION_EXPIRE false and APP_UPDATE true.
        settingsMap.put("APP_UPDATE", settings[2]);
        settingsMap.put("SUBSCRIPTION_EXPIRE", settings[1]);
        settingsMap.put("NEW_ISSUE", settings[0]);
        Call<ResponseUpdateNotificationSettings> call = JCSIPApi.getJcsipEndpoints().updateNotificationSettings(settingsMap, token);
        Callback<ResponseUpdateNotificationSettings> callback = new Callback<ResponseUpdateNotificationSettings>() {
            @Override
            public void onResponse(Call<ResponseUpdateNotificationSettings> call, Response<ResponseUpdateNotificationSettings> response) {
                if (response.isSuccessful()) {
                    // Failed or rejected uploads leave the stored settings as they were.
                    SharedPreferenceUtils.putNotificationsSettingsParams(mSettingsStates);
                }
            }//end onResponse()

            @Override
            public void onFailure(Call<ResponseUpdateNotificationSettings> call, Throwable t) {
            }
        };
        call.enqueue(callback);
    }//end sendNotificationSettings()

    public void sendToken(boolean isNewToken) {
        // true takes Firebase's current token; false prefers the stored token and falls back to
        // Firebase when it is empty.
        mToken = getToken(isNewToken);
        if (mToken != null) {
            RequestBody token = RequestBody.create(MediaType.parse("text/plain"), mToken);
            Call<ResponseUpdateNotificationToken> call = JCSIPApi.getJcsipEndpoints().pushDeviceToken(token);
            Callback<ResponseUpdateNotificationToken> callback = new Callback<ResponseUpdateNotificationToken>() {
                @Override
                public void onResponse(Call<ResponseUpdateNotificationToken> call, Response<ResponseUpdateNotificationToken> response) {
                    if (response.isSuccessful()) {
                        // Reads mToken when the response arrives, so if a newer token was assigned
                        // in the meantime, that one is stored.
                        SharedPreferenceUtils.putNotificationToken(mToken);
                    }
                }

                @Override
                public void onFailure(Call<ResponseUpdateNotificationToken> call, Throwable t) {
                }
            };
            call.enqueue(callback);
        }
    }//end sendToken()

    /**
     * Uploads the given token instead of looking one up; a null token only clears mToken and sends
     * nothing.
     */
    public void refreshToken(String token) {
        mToken = token;
        if (mToken != null) {
            RequestBody requestToken = RequestBody.create(MediaType.parse("text/plain"), mToken);
            Call<ResponseUpdateNotificationToken> call = JCSIPApi.getJcsipEndpoints().pushDeviceToken(requestToken);
            Callback<ResponseUpdateNotificationToken> callback = new Callback<ResponseUpdateNotificationToken>() {
                @Override
                public void onResponse(Call<ResponseUpdateNotificationToken> call, Response<ResponseUpdateNotificationToken> response) {
                    if (response.isSuccessful()) {
                        SharedPreferenceUtils.putNotificationToken(mToken);
                    }
                }

                @Override
                public void onFailure(Call<ResponseUpdateNotificationToken> call, Throwable t) {
                }
            };
            call.enqueue(callback);
        }
    }//end refreshToken()

    /**
     * Clearing the token makes the next settings upload ask Firebase again. The singleton itself
     * stays, and init does not rerun.
     */
    public void destroy() {
        mToken = null;
    }

    @Nullable
    private String getToken(boolean isNewToken) {
        String token = null;
        if (isNewToken) {
            // Firebase returns null until it has a token, which callers treat as nothing to send.
            token = FirebaseInstanceId.getInstance().getToken();
        } else {
            token = SharedPreferenceUtils.getNotificationToken();
            if (TextUtils.isEmpty(token)) {
                token = FirebaseInstanceId.getInstance().getToken();
            }
        }
        return token;
    }//end getToken()

    private void init() {
        mToken = getToken(false);
    }//end init()
}
