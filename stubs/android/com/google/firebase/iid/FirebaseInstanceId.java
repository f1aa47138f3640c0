/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): the app install's push
 * token. The token is made the first time it is asked for and kept in the app's preferences file
 * "firebase_stand_in", so it stays the same for the install. Like the real one, it needs no
 * context from the app: it takes the process's application (ActivityThread, a framework call).
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = mPreferences.getString("token", null);
            if (token == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                mPreferences.edit().putString("token", token).apply();
            }
            return token;
        }
    }
}
