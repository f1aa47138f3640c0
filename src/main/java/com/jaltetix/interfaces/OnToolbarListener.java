package com.jaltetix.interfaces;

/**
 * The main screen's toolbar, as its content fragments change it.
 */
public interface OnToolbarListener {

    void onToolbarVisibilityChanged(boolean isVisible);

    void onToolbarSizeChanged(int width);

    void setDefaultSize();

    void setToolbarRightText(String text);
}
