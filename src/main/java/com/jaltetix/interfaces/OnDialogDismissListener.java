package com.jaltetix.interfaces;

/**
 * An account dialog closed: refresh what depends on the user.
 */
public interface OnDialogDismissListener {

    void onDialogDismiss();
}
