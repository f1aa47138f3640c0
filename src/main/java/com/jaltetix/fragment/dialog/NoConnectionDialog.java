package com.jaltetix.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jaltetix.R;
import com.jaltetix.interfaces.OnReTryConnectionListener;

/**
 * Tells that there is no connection: Retry calls {@link OnReTryConnectionListener#onReTry()},
 * Close calls {@link OnReTryConnectionListener#onDismiss()}; both close the dialog.
 */
public class NoConnectionDialog extends DialogFragment {

    public static final String TAG = NoConnectionDialog.class.getSimpleName();

    /** Kept in a field: the listener may be neither a fragment nor parcelable. */
    private OnReTryConnectionListener mListener;

    public static NoConnectionDialog newFragment(OnReTryConnectionListener listener) {
        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.mListener = listener;
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_message)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    // a listener lost with a recreation leaves the buttons closing the dialog only
                    if (mListener != null) {
                        mListener.onReTry();
                    }
                })
                .setNegativeButton(R.string.close, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onDismiss();
                    }
                })
                .create();
    }
}
