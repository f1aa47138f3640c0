package com.jaltetix.interfaces;

import android.view.View;

/**
 * The reader's toolbar: title, download percent and the view that slides away.
 */
public interface OnToolbarChangeListener {

    void onTitleChanged(String title);

    void onPercentVisibilityChanged(boolean isVisible);

    void updatePercentValue(int percents);

    View getToolbarLayout();
}
