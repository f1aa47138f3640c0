package com.jaltetix.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message prompt and the no-connection dialog reach their listeners from their buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    private final List<String> mHeard = new ArrayList<>();
    private final ActivityController<FragmentActivity> mController = Robolectric.buildActivity(FragmentActivity.class).setup();

    private void press(String tag, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) mController.get().getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showLogoutPrompt(String heard) {
        new MessageDialogFragment().setDialogType(2).setTitle("Log out").setDescription("Log out now?")
                .setUniqueTag("logout").setOnPromptDialogListener(() -> mHeard.add(heard))
                .setFirstButtonText("No").setSecondButtonText("Yes")
                .showDialog(mController.get().getSupportFragmentManager());
    }

    @Test
    public void promptCallsItsListenerOnTheApprovingButtonOnly() {
        showLogoutPrompt("approved");
        press("logout", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(), mHeard);
        showLogoutPrompt("approved");
        press("logout", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("approved"), mHeard);
    }

    @Test
    public void listenerReboundByUniqueTagAfterRecreationIsTheOneCalled() {
        showLogoutPrompt("old activity");
        shadowOf(Looper.getMainLooper()).idle();
        mController.recreate();
        MessageDialogFragment.refreshMessageDialogFragmentListener(mController.get(), () -> mHeard.add("rebound"), "logout");
        MessageDialogFragment.refreshMessageDialogFragmentListener(mController.get(), () -> mHeard.add("other tag"), null);
        press("logout", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("rebound"), mHeard);
    }

    @Test
    public void noConnectionRetryAndCloseReachTheListener() {
        OnReTryConnectionListener listener = new OnReTryConnectionListener() {
            @Override
            public void onReTry() {
                mHeard.add("retry");
            }

            @Override
            public void onDismiss() {
                mHeard.add("close");
            }
        };
        FragmentUtils.showDialog(mController.get(), NoConnectionDialog.newFragment(listener), NoConnectionDialog.TAG);
        press(NoConnectionDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        FragmentUtils.showDialog(mController.get(), NoConnectionDialog.newFragment(listener), NoConnectionDialog.TAG);
        press(NoConnectionDialog.TAG, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("retry", "close"), mHeard);
    }
}
