package com.jaltetix.activity;

import android.os.Bundle;
import android.view.View;

import com.jaltetix.customview.SlidingMenu;

/**
 * An activity whose content view lies above a menu view ({@link #setBehindContentView(int)}) in a
 * {@link SlidingMenu}: opening the menu slides the content aside.
 */
public class SlidingFragmentActivity extends ParentSupportDialogActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
        super.setContentView(mSlidingMenu);
    }

    /**
     * The menu behind the content.
     */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Opens the menu when it is closed, closes it when it is open.
     */
    public void toggle() {
        mSlidingMenu.toggle();
    }

    /**
     * Closes the menu.
     */
    public void showContent() {
        mSlidingMenu.showContent();
    }
}
