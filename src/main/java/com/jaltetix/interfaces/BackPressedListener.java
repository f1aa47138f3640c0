package com.jaltetix.interfaces;

/**
 * The thumbnail grid closed on the page at selectedPos.
 */
public interface BackPressedListener {

    void onBackPressed(int selectedPos);
}
