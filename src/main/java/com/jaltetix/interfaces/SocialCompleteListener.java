package com.jaltetix.interfaces;

/**
 * The end of a Facebook or Twitter login.
 */
public interface SocialCompleteListener {

    void onSocialSuccess();

    void onSocialFail(String statusMessage);
}
