package com.jaltetix.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A title and message with one button (an information) or, as type {@link #TYPE_PROMPT}, two:
 * the first declines, the second approves and calls {@link OnPromptDialogListener}.
 * It is shown under its unique tag, or {@link #TAG} when it has none, and keeps its texts across
 * recreation; {@link #refreshMessageDialogFragmentListener} then binds the new listener.
 */
public class MessageDialogFragment extends DialogFragment {

    public static final String TAG = MessageDialogFragment.class.getSimpleName();

    /** One button that closes the dialog (so does any type but {@link #TYPE_PROMPT}). */
    public static final int TYPE_INFO = 1;
    /** Two buttons: the first declines, the second approves. */
    public static final int TYPE_PROMPT = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_INFO, TYPE_PROMPT})
    public @interface DialogType {
    }

    public interface OnPromptDialogListener {
        void onDialogApproved();
    }

    public interface OnDismissDialogListener {
        /** A button other than the approving one closed the dialog. */
        void onDialogDismissed();

        /** Back or a touch outside closed the dialog. */
        void onDialogCanceled();
    }

    private static final String KEY_STATE = "message_dialog";
    private static MessageDialogFragment sInstance;

    private int mDialogType = TYPE_INFO;
    private String mTitle;
    private String mDescription;
    private String mFirstButtonText;
    private String mSecondButtonText;
    private String mUniqueTag;
    private OnPromptDialogListener mPromptListener;
    private OnDismissDialogListener mDismissListener;

    /** The one dialog shared by callers that show a message only when none is showing. */
    public static MessageDialogFragment getInstance() {
        if (sInstance == null) {
            sInstance = new MessageDialogFragment();
        }
        return sInstance;
    }

    /**
     * Binds the listener to the dialog shown under the unique tag (or {@link #TAG}), as after the
     * listener's recreation; a listener that also hears dismissals is bound for those too.
     */
    public static void refreshMessageDialogFragmentListener(FragmentActivity activity, OnPromptDialogListener listener,
                                                            @Nullable String uniqueTag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(uniqueTag != null ? uniqueTag : TAG);
        if (fragment instanceof MessageDialogFragment) {
            MessageDialogFragment dialog = (MessageDialogFragment) fragment;
            dialog.mPromptListener = listener;
            if (listener instanceof OnDismissDialogListener) {
                dialog.mDismissListener = (OnDismissDialogListener) listener;
            }
        }
    }

    public MessageDialogFragment setDialogType(@DialogType int dialogType) {
        mDialogType = dialogType;
        return this;
    }

    public MessageDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MessageDialogFragment setDescription(String description) {
        mDescription = description;
        return this;
    }

    public MessageDialogFragment setFirstButtonText(String text) {
        mFirstButtonText = text;
        return this;
    }

    public MessageDialogFragment setSecondButtonText(String text) {
        mSecondButtonText = text;
        return this;
    }

    public MessageDialogFragment setUniqueTag(String uniqueTag) {
        mUniqueTag = uniqueTag;
        return this;
    }

    public MessageDialogFragment setOnPromptDialogListener(OnPromptDialogListener listener) {
        mPromptListener = listener;
        return this;
    }

    public MessageDialogFragment setOnDismissDialogListener(OnDismissDialogListener listener) {
        mDismissListener = listener;
        return this;
    }

    /** Shows the dialog; setters called on the result before it appears still apply. */
    public MessageDialogFragment showDialog(FragmentManager manager) {
        show(manager, mUniqueTag != null ? mUniqueTag : TAG);
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getStringArray(KEY_STATE) != null) {
            String[] state = savedInstanceState.getStringArray(KEY_STATE);
            mDialogType = Integer.parseInt(state[0]);
            mTitle = state[1];
            mDescription = state[2];
            mFirstButtonText = state[3];
            mSecondButtonText = state[4];
            mUniqueTag = state[5];
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(KEY_STATE, new String[]{String.valueOf(mDialogType), mTitle, mDescription,
                mFirstButtonText, mSecondButtonText, mUniqueTag});
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(mDescription);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        DialogInterface.OnClickListener dismissed = (dialog, which) -> {
            if (mDismissListener != null) {
                mDismissListener.onDialogDismissed();
            }
        };
        if (mDialogType == TYPE_PROMPT) {
            builder.setNegativeButton(mFirstButtonText != null ? mFirstButtonText : getString(android.R.string.cancel), dismissed);
            builder.setPositiveButton(mSecondButtonText != null ? mSecondButtonText : getString(android.R.string.ok),
                    (dialog, which) -> {
                        if (mPromptListener != null) {
                            mPromptListener.onDialogApproved();
                        }
                    });
        } else {
            builder.setPositiveButton(android.R.string.ok, dismissed);
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDialogCanceled();
        }
    }
}
