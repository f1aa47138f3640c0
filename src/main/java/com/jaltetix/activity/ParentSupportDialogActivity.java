/*
 * Hosts dialog content inside one container fragment kept under the tag "settings" in the dialog
 * frame. addDialogFragment creates that container, passes it a direction and the content fragment,
 * and adds it; removeDialogFragment takes it out again. The mDialogFragment field and the
 * isResumed flag come from the parent activity. The field is refreshed from the fragment manager
 * before each use, and the flag decides whether removal happens.
 */
package com.jaltetix.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jaltetix.R;
import com.jaltetix.fragment.settings.DialogManagerFragment;
import com.jaltetix.interfaces.DialogFragmentListener;

public class ParentSupportDialogActivity extends ParentActivity implements DialogFragmentListener {

    @Override
    public void addDialogFragment(final Fragment dialogContent, final int direction, final boolean isAddToBackStack) {
        // fixes case when this method is called from other thread
        new Handler(Looper.getMainLooper()).post(() -> {
            mDialogFragment = getSupportFragmentManager().findFragmentByTag("settings");
            // When a container tagged "settings" already exists, nothing is added, so a second
            // request with new content is dropped while one dialog is shown.
            if (mDialogFragment == null) {
                mDialogFragment = createDialogManager();
                ((DialogManagerFragment) mDialogFragment).setDirection(direction);
                ((DialogManagerFragment) mDialogFragment).addDialogContent(dialogContent);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.dialog_frame, mDialogFragment, "settings");
                if (isAddToBackStack) {
                    transaction.addToBackStack("settings");
                }
                // commitAllowingStateLoss lets the posted add go through even when it runs after
                // the activity state was saved.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void removeDialogFragment() {
        // Removal happens only while isResumed is true; otherwise the call does nothing and the
        // container stays.
        if (isResumed) {
            mDialogFragment = getSupportFragmentManager().findFragmentByTag("settings");
            if (mDialogFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mDialogFragment).commit();
                // Pops the dialog's own back-stack entry, if it was added with one.
                getSupportFragmentManager().popBackStack("settings", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    public void showDialog(DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    private DialogManagerFragment createDialogManager() {
        DialogManagerFragment dialogManager = (DialogManagerFragment) getSupportFragmentManager().findFragmentByTag("settings");
        if (dialogManager == null) {
            dialogManager = new DialogManagerFragment();
        }
        return dialogManager;
    }
}
