/*
 * Handles the page's four buttons: e-mail login through the shared loginWithEmail, a
 * forgot-password request, and Facebook or Twitter sign-in through the shared AccountLogin. The
 * page registers with AccountLogin as both social and login listener. A successful social sign-in
 * therefore calls onSocialSuccess, which loads what the account owns, and onUserInfoComplete then
 * hides the progress and finishes the account step. The results of the sign-in activities reach
 * the page through onDelegateActivityResult, which passes them on to AccountLogin.
 */
package com.jaltetix.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaltetix.R;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.OnDialogDismissListener;
import com.jaltetix.interfaces.SocialCompleteListener;
import com.jaltetix.interfaces.UserInfoLoadListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.ValidationUtils;

/**
 * Log in with e-mail and password, Facebook or Twitter; "forgot password" sends a new-password mail
 * to the e-mail typed in. The Facebook and Twitter results come back through the host activity.
 */
public class LoginFragment extends DialogParentFragment implements View.OnClickListener,
        SocialCompleteListener, UserInfoLoadListener, IActivityCallbacks {

    private AccountLogin mAccountLogin;
    private ProgressViewStub mProgressViewStub;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    /** Kept in a field only, as LoginAsGuestFragment keeps its own. */
    private OnDialogDismissListener mOnDialogDismissListener;

    public static LoginFragment newFragment() {
        return new LoginFragment();
    }

    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        mOnDialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each login page created runs initFacebook again, which replaces the callback manager
        // that fbOnActivityResult feeds. The two listeners also replace those of any page set
        // before.
        mAccountLogin = AccountLogin.getInstance();
        mAccountLogin.setSocialCompleteListener(this);
        mAccountLogin.setLoginCompleteListener(this);
        mAccountLogin.initFacebook();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mEmailEditText = view.findViewById(R.id.et_email);
        mPasswordEditText = view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        view.findViewById(R.id.btn_facebook_login).setOnClickListener(this);
        view.findViewById(R.id.btn_twitter_login).setOnClickListener(this);
        setupPageToolbar(view, R.string.login_title);
        mProgressViewStub = ProgressViewStub.create((FrameLayout) view.findViewById(R.id.layout_root));
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.closeKeyBoard(getContext(), v);
        // The connection check comes before the switch, so offline no button gets as far as field
        // validation, not even forgot password.
        if (!NetworkUtils.isConnected()) {
            showNoInternetDialog();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forgot_password:
                forgotPassword();
                break;
            case R.id.btn_facebook_login:
                // No progress is shown for Facebook here; it appears in onSocialSuccess once the
                // sign-in has worked. Twitter shows the progress at once, and
                // onDelegateActivityResult hides it when the sign-in page returns.
                mAccountLogin.socialFacebookLogin(getActivity());
                break;
            case R.id.btn_twitter_login:
                mProgressViewStub.showProgress();
                mAccountLogin.socialTwitterLogin(getActivity());
                break;
        }
    }

    private void login() {
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        // Empty fields are checked first, then the e-mail format. A valid form shows the progress,
        // which stays until onUserInfoComplete, a refused login or a failed request hides it.
        if (isEmpty(email, password)) {
            showError(getString(R.string.account_fill_all_fields));
        } else if (!ValidationUtils.isValidEmail(email)) {
            showError(getString(R.string.account_invalid_email));
        } else {
            mProgressViewStub.showProgress();
            loginWithEmail(email, password);
        }
    }

    private void forgotPassword() {
        String email = mEmailEditText.getText().toString().trim();
        if (!ValidationUtils.isValidEmail(email)) {
            // Within the invalid case, an empty field gets the enter-email prompt and any other
            // text gets the invalid-email message. No password is needed for this request.
            showError(getString(email.isEmpty() ? R.string.forgot_password_enter_email : R.string.account_invalid_email));
            return;
        }
        mProgressViewStub.showProgress();
        send(new RemoteApiManager().forgotPassword(email), response -> {
            // The progress is hidden first, so every answer ends the wait. A 404 answer gets its
            // own unknown-email message, and other refusals get the server error.
            mProgressViewStub.hideProgress();
            if (response.isSuccessful()) {
                showMessageDialog(MessageDialogFragment.TYPE_INFO, getString(R.string.forgot_password_sent), getString(R.string.forgot_password_title));
            } else if (response.code() == 404) {
                showError(getString(R.string.forgot_password_unknown_email));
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
    public void onSocialSuccess() {
        // Social results come through the shared AccountLogin and can arrive after the page is
        // gone; isAdded drops them then.
        if (isAdded()) {
            mProgressViewStub.showProgress();
            // The progress is shown again here because onDelegateActivityResult may have hidden it
            // when the sign-in page returned. It stays until onUserInfoComplete.
            mAccountLogin.loadSubscriptionInfo();
        }
    }

    @Override
    public void onSocialFail(String statusMessage) {
        if (isAdded()) {
            mProgressViewStub.hideProgress();
            showError(statusMessage);
        }
    }

    @Override
    public void onUserInfoComplete(String provider) {
        if (!isAdded()) {
            return;
        }
        mProgressViewStub.hideProgress();
        finishAccountStep();
        if (mOnDialogDismissListener != null) {
            mOnDialogDismissListener.onDialogDismiss();
        }
    }

    @Override
    public boolean onDelegateActivityResult(int requestCode, int resultCode, Intent data) {
        // The Twitter page (request code 3) comes back here; Facebook's result goes to its handler.
        if (mProgressViewStub != null) {
            // Hidden before either handler runs, so a Twitter page that returns without a result
            // does not leave the overlay up. The null check covers a result that arrives before
            // onViewCreated.
            mProgressViewStub.hideProgress();
        }
        // Every result goes to Facebook's callback manager first, whatever its request code. Only
        // code 3 is then handled as Twitter and reported as consumed with true.
        mAccountLogin.fbOnActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            mAccountLogin.onTwitterLoginResult(data);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, whatever state the page is in.
        return true;
    }
}
