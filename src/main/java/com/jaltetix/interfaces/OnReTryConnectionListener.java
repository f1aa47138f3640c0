package com.jaltetix.interfaces;

/**
 * The no-connection dialog's retry and close buttons.
 */
public interface OnReTryConnectionListener {

    void onReTry();

    void onDismiss();
}
