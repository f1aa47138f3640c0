package com.jaltetix.interfaces;

/**
 * The logged-in user's data was loaded; provider is the login type.
 */
public interface UserInfoLoadListener {

    void onUserInfoComplete(String provider);
}
