package com.jaltetix.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment transactions on an activity's support fragment manager.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static Fragment findByTag(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void add(FragmentActivity activity, @IdRes int containerId, Fragment fragment, String tag) {
        add(activity, containerId, fragment, false, tag);
    }

    public static void add(FragmentActivity activity, @IdRes int containerId, Fragment fragment,
                           boolean addToBackStack, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public static void replace(FragmentActivity activity, @IdRes int containerId, Fragment fragment) {
        replace(activity, containerId, fragment, null);
    }

    public static void replace(FragmentActivity activity, @IdRes int containerId, Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }

    public static void pop(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /** Empties the back stack. */
    public static void popAll(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void removeByTag(FragmentActivity activity, String tag, boolean allowStateLoss) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction().remove(fragment);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
    }
}
