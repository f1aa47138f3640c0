/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook): the token a login gives, of which the
 * app reads the user's id. The current token is the last login's, until logout.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }
}
