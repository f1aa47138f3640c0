/*
 * Describes one circular menu entry, built only through the static factory. After creation only
 * the press listener can change, through setOnCircularMenuPressed.
 */
package com.jaltetix.customview.circular_menu;

import android.graphics.drawable.Drawable;

/**
 * One item of a {@link CircularMenu}: its icon, drawn {@code size} pixels wide, and its tag.
 */
public final class CircularMenuItem {

    public interface OnCircularMenuPressed {
        void onMenuItemPressed();
    }

    /**
     * These fields are package-private, so classes in this package read the icon and size directly
     * rather than through getters.
     */
    final Drawable mIcon;
    final int mSize;
    private final String mTag;
    OnCircularMenuPressed mOnPressed;

    private CircularMenuItem(Drawable icon, int size, String tag) {
        mIcon = icon;
        mSize = size;
        mTag = tag;
    }

    public static CircularMenuItem getInstance(Drawable icon, int size, String tag) {
        return new CircularMenuItem(icon, size, tag);
    }

    public String getTag() {
        return mTag;
    }

    public void setOnCircularMenuPressed(OnCircularMenuPressed onPressed) {
        mOnPressed = onPressed;
    }
}
