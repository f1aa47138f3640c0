package com.jaltetix.interfaces;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * A host that shows settings and account screens in its dialog frame (tag "settings").
 */
public interface DialogFragmentListener {

    void addDialogFragment(Fragment dialogContent, int direction, boolean isAddToBackStack);

    void removeDialogFragment();

    void showDialog(DialogFragment dialogFragment);
}
