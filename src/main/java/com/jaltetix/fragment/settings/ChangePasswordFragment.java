/*
 * Reads the three password fields, checks them locally, then sends the change to the server behind
 * a progress overlay that stays until an answer or a failure arrives. Empty fields, a new password
 * that differs from the confirmation, or no connection stop the flow before any request is sent.
 * On success an info dialog is shown and the whole dialog closes. Each refusal code maps to its
 * own error message, and a failure on the way hides the progress through onRequestFailed.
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
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.NetworkUtils;

/**
 * The logged-in user's new password, given with the current one and a confirmation. The new one is
 * stored for the auto-login.
 */
public class ChangePasswordFragment extends DialogParentFragment {

    private ProgressViewStub mProgressViewStub;
    private EditText mCurrentPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;

    public static ChangePasswordFragment getInstance() {
        return new ChangePasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mCurrentPasswordEditText = view.findViewById(R.id.et_current_password);
        mNewPasswordEditText = view.findViewById(R.id.et_new_password);
        mConfirmPasswordEditText = view.findViewById(R.id.et_confirm_password);
        view.findViewById(R.id.btn_submit).setOnClickListener(this::onSubmit);
        setupPageToolbar(view, R.string.change_password_title);
        mProgressViewStub = ProgressViewStub.create((FrameLayout) view.findViewById(R.id.layout_root));
    }

    /**
     * The checks run in order and the first hit wins. With current "a", new "b" and confirm "c",
     * the mismatch error shows. The network is checked only once all three fields are filled and
     * new equals confirm. isEmpty trims, but equals compares the raw text, so "b " and "b" count
     * as a mismatch.
     */
    final void onSubmit(View v) {
        KeyboardUtils.closeKeyBoard(getContext(), v);
        String current = mCurrentPasswordEditText.getText().toString();
        final String next = mNewPasswordEditText.getText().toString();
        String confirm = mConfirmPasswordEditText.getText().toString();
        if (isEmpty(current, next, confirm)) {
            showError(getString(R.string.account_fill_all_fields));
        } else if (!next.equals(confirm)) {
            showError(getString(R.string.change_password_mismatch));
        } else if (!NetworkUtils.isConnected()) {
            showNoInternetDialog();
        } else {
            changePassword(current, next, confirm);
        }
    }

    /**
     * hideProgress runs before any branch, so every answer, accepted or refused, ends the overlay.
     */
    private void changePassword(String current, final String next, String confirm) {
        mProgressViewStub.showProgress();
        send(new RemoteApiManager().changePassword(current, next, confirm), response -> {
            mProgressViewStub.hideProgress();
            if (response.isSuccessful()) {
                // The password is written only after the server accepted it, so a refused change
                // leaves the stored one as it was.
                SharedPreferenceUtils.storeStringInPreference("USER_PASSWORD", next);
                showMessageDialog(MessageDialogFragment.TYPE_INFO, getString(R.string.change_password_done), getString(R.string.change_password_title));
                closeDialog();
            } else if (response.code() == 401) {
                showError(getString(R.string.change_password_login_first));
            } else if (response.code() == 403) {
                showError(getString(R.string.change_password_wrong_current));
            } else if (response.code() == 400) {
                // A 400 answer shows the same mismatch text as the local check.
                showError(getString(R.string.change_password_mismatch));
            } else {
                showError(serverError());
            }
        });
    }

    @Override
    protected void onRequestFailed() {
        mProgressViewStub.hideProgress();
    }
}
