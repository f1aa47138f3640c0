/*
 * Creates an account from the form and then logs straight in with the same e-mail and password,
 * keeping one progress overlay up across both requests. In onCreate the page registers with the
 * shared AccountLogin as its login listener. Once the login has loaded what the account owns,
 * onUserInfoComplete hides the progress, finishes the account step and tells the dismiss listener
 * if one was set. Validation errors, no connection, refused answers and failed requests each stop
 * the flow with a message.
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
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.OnDialogDismissListener;
import com.jaltetix.interfaces.UserInfoLoadListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.ValidationUtils;

/**
 * A new account from full name, e-mail and password; the user is then logged in with it.
 */
public class CreateAccountFragment extends DialogParentFragment implements UserInfoLoadListener {

    private ProgressViewStub mProgressViewStub;
    private EditText mFullNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    /** Kept in a field only, as LoginFragment keeps its own. */
    private OnDialogDismissListener mOnDialogDismissListener;

    public static CreateAccountFragment newFragment() {
        return new CreateAccountFragment();
    }

    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        mOnDialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AccountLogin keeps a single login listener, so this replaces whichever page registered
        // before it, and only the latest page created receives onUserInfoComplete.
        AccountLogin.getInstance().setLoginCompleteListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_account_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mFullNameEditText = view.findViewById(R.id.et_full_name);
        mEmailEditText = view.findViewById(R.id.et_email);
        mPasswordEditText = view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_submit).setOnClickListener(this::onSubmit);
        setupPageToolbar(view, R.string.create_account_title);
        mProgressViewStub = ProgressViewStub.create((FrameLayout) view.findViewById(R.id.layout_root));
    }

    final void onSubmit(View v) {
        KeyboardUtils.closeKeyBoard(getContext(), v);
        // The name and e-mail are trimmed before they are checked and sent, but the password is
        // kept as typed, so its outer spaces are part of it. A password of spaces only still
        // counts as empty.
        final String fullName = mFullNameEditText.getText().toString().trim();
        final String email = mEmailEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString();
        if (isEmpty(fullName, email, password)) {
            showError(getString(R.string.account_fill_all_fields));
        } else if (!ValidationUtils.isValidEmail(email)) {
            showError(getString(R.string.account_invalid_email));
        } else if (!NetworkUtils.isConnected()) {
            showNoInternetDialog();
        } else {
            createAccount(fullName, email, password);
        }
    }

    /**
     * On success the progress stays shown, because the login that follows continues the same wait.
     * It is hidden by onUserInfoComplete, a refused login or a failed request.
     */
    private void createAccount(String fullName, final String email, final String password) {
        mProgressViewStub.showProgress();
        send(new RemoteApiManager().createAccount(fullName, email, password), response -> {
            if (response.isSuccessful()) {
                loginWithEmail(email, password);
                return;
            }
            mProgressViewStub.hideProgress();
            // A 409 answer shows the e-mail-taken message and a 400 answer the invalid-data
            // message. Any other code shows the generic server error.
            if (response.code() == 409) {
                showError(getString(R.string.create_account_email_taken));
            } else if (response.code() == 400) {
                showError(getString(R.string.create_account_invalid));
            } else {
                showError(serverError());
            }
        });
    }

    @Override
    protected void onRequestFailed() {
        mProgressViewStub.hideProgress();
    }

    @Override
    public void onUserInfoComplete(String provider) {
        // The login can finish after the page has left, and this check keeps the progress view and
        // the dialog calls away from a detached page.
        if (isAdded()) {
            mProgressViewStub.hideProgress();
            finishAccountStep();
            if (mOnDialogDismissListener != null) {
                mOnDialogDismissListener.onDialogDismiss();
            }
        }
    }
}
