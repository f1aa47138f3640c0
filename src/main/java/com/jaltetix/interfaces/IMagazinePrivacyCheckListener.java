package com.jaltetix.interfaces;

/**
 * Asks for the password of a protected issue unless it was unlocked before.
 */
public interface IMagazinePrivacyCheckListener {

    void checkMagazinePrivacy(IPrivateMagazineResultListener listener, String magID);
}
