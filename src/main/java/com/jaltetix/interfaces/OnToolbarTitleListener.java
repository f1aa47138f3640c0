package com.jaltetix.interfaces;

/**
 * Sets the host's toolbar title.
 */
public interface OnToolbarTitleListener {

    void onToolbarTitleChanged(String title);
}
