package com.jaltetix.interfaces;

/**
 * Shows the no-connection dialog.
 */
public interface NoInternetConnectionListener {

    void showNoInternetDialog();
}
