/*
 * Sends the typed password, together with the issue id from the arguments, to the server and shows
 * progress until the answer arrives. On acceptance the issue id is stored as accessed and the
 * dialog closes. The caller is then told through its listener, or, when the page has none, through
 * an EventBus event. A refusal and a failed request both go through onRequestFailed, which hides
 * progress and reports the failure to the listener, and an error message follows.
 */
package com.jaltetix.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaltetix.R;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.mylibrary.UnlockMagazineEvent;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for a protected issue's password and checks it with the server. An accepted password is
 * remembered, so the issue opens without asking next time.
 */
public class MagazinesPasswordFragment extends DialogParentFragment {

    /**
     * The issue id travels in the arguments, which the system keeps when it rebuilds the page,
     * unlike the listener field.
     */
    private static final String KEY_MAGAZINE_ID = "magazine_id";

    private ProgressViewStub mProgressViewStub;
    private EditText mPasswordEditText;
    /** Kept in a field only: a page recreated by the system has none. */
    private IPrivateMagazineResultListener mListener;

    public static MagazinesPasswordFragment newFragment(IPrivateMagazineResultListener listener, String magID) {
        MagazinesPasswordFragment fragment = new MagazinesPasswordFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MAGAZINE_ID, magID);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.magazine_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPasswordEditText = view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_submit).setOnClickListener(this::onSubmit);
        setupPageToolbar(view, R.string.magazine_password_title);
        mProgressViewStub = ProgressViewStub.create((FrameLayout) view.findViewById(R.id.layout_root));
    }

    /**
     * The password is sent untrimmed, although a password of spaces only counts as empty.
     */
    final void onSubmit(View v) {
        KeyboardUtils.closeKeyBoard(getContext(), v);
        String password = mPasswordEditText.getText().toString();
        if (isEmpty(password)) {
            showError(getString(R.string.magazine_password_empty));
        } else if (!NetworkUtils.isConnected()) {
            showNoInternetDialog();
        } else {
            // The arguments are present whenever the page was built by newFragment, which always
            // sets them.
            checkPassword(getArguments().getString(KEY_MAGAZINE_ID), password);
        }
    }

    private void checkPassword(final String magazineId, String password) {
        mProgressViewStub.showProgress();
        send(new RemoteApiManager().checkMagazinePassword(magazineId, password), response -> {
            if (response.isSuccessful()) {
                mProgressViewStub.hideProgress();
                // The id is stored before the dialog closes and the listener runs, so the issue
                // already counts as unlocked when the caller reacts.
                SharedPreferenceUtils.putMagazineAccessed(magazineId);
                closeDialog();
                if (mListener != null) {
                    mListener.onPrivateMagazinePasswordCheckSuccess();
                } else {
                    // Rebuilt by the system, the page has no listener: the library page that
                    // asked opens the issue on this event.
                    EventBus.getDefault().post(new UnlockMagazineEvent(1));
                }
            } else {
                // A refusal is routed through onRequestFailed as well, so the listener hears of a
                // wrong password just as of a failed request. A 403 answer shows the
                // wrong-password text, and other codes show the server error.
                onRequestFailed();
                showError(response.code() == 403 ? getString(R.string.magazine_password_wrong) : serverError());
            }
        });
    }

    @Override
    protected void onRequestFailed() {
        mProgressViewStub.hideProgress();
        // Without a listener, as after a rebuild, only the error message reports the failure.
        if (mListener != null) {
            mListener.onPrivateMagazinePasswordCheckFail();
        }
    }
}
