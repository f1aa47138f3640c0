package com.jaltetix.interfaces;

/**
 * The back key closed the soft keyboard of a form's text field.
 */
public interface EditTextBackPressedListener {

    void onImeBack();
}
