/*
 * Checks that a message dialog shown under a unique tag survives its activity's recreation and
 * then calls the listener bound after recreation by refreshMessageDialogFragmentListener with that
 * tag. The listener set before recreation is not called, and neither is one offered under a null
 * tag.
 */
package com.jaltetix.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A prompt shown before its activity is recreated reaches the listener its new activity binds. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /**
     * Each listener adds its own label here, so the final list shows which listeners ran, and in
     * what order.
     */
    private final List<String> mHeard = new ArrayList<>();
    /**
     * setup() takes the activity through create, start and resume, so its fragment manager can
     * show the dialog at once.
     */
    private final ActivityController<FragmentActivity> mController = Robolectric.buildActivity(FragmentActivity.class).setup();

    @Test
    public void listenerReboundByUniqueTagAfterRecreationIsTheOneCalled() {
        new MessageDialogFragment().setDialogType(2).setTitle("Log out").setDescription("Log out now?")
                .setUniqueTag("logout").setOnPromptDialogListener(() -> mHeard.add("old activity"))
                .setFirstButtonText("No").setSecondButtonText("Yes")
                .showDialog(mController.get().getSupportFragmentManager());
        // Runs the queued show transaction, so the tagged fragment exists before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is restored into the new activity, but the lambda bound before recreation
        // belongs to the old activity.
        mController.recreate();
        MessageDialogFragment.refreshMessageDialogFragmentListener(mController.get(), () -> mHeard.add("rebound"), "logout");
        // A null tag should match no dialog; the final assertion shows this listener never reaches
        // the "logout" prompt.
        MessageDialogFragment.refreshMessageDialogFragmentListener(mController.get(), () -> mHeard.add("other tag"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The restored fragment is found under the tag given to setUniqueTag.
        DialogFragment fragment = (DialogFragment) mController.get().getSupportFragmentManager().findFragmentByTag("logout");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's callbacks run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry: the old and null-tag listeners stayed silent, and the rebound one ran
        // once.
        assertEquals(Arrays.asList("rebound"), mHeard);
    }
}
