package com.jaltetix.interfaces;

/**
 * The outcome of a protected issue's password check.
 */
public interface IPrivateMagazineResultListener {

    void onPrivateMagazinePasswordCheckSuccess();

    void onPrivateMagazinePasswordCheckFail();
}
