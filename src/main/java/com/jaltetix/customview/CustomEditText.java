/*
 * Reports the release of the back key to a listener before the input method handles it, so a
 * screen can react when back closes the soft keyboard.
 */
package com.jaltetix.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.jaltetix.interfaces.EditTextBackPressedListener;

/**
 * A text field that tells its listener when back closes the soft keyboard.
 */
public class CustomEditText extends AppCompatEditText {

    private EditTextBackPressedListener mBackListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(EditTextBackPressedListener listener) {
        mBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is reported, so one press calls the listener once. super still runs, so
        // the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mBackListener != null) {
            mBackListener.onImeBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
