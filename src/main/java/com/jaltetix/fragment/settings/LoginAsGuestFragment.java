/*
 * Presents the guest sign-in page of the dialog, with actions for guest login, email login,
 * account creation, Facebook and Twitter. Social login runs through the shared AccountLogin, whose
 * listeners are pointed at this fragment in onCreate. A social success loads subscription info,
 * and its completion hides progress, closes the dialog and notifies the optional dismiss listener.
 * Activity results forwarded by DialogManagerFragment always go to Facebook handling, and to
 * Twitter handling for code 3. After a guest login, flipOrCloseDialog uses the direction read from
 * the parent to either return to the subscribe flow and complete the purchase, or close the
 * dialog.
 */
package com.jaltetix.fragment.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.NavigationMenuFragment;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.OnDialogDismissListener;
import com.jaltetix.interfaces.SocialCompleteListener;
import com.jaltetix.interfaces.UserInfoLoadListener;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.DrawableUtils;
import com.jaltetix.utils.NetworkUtils;

import twitter4j.util.function.Consumer;

public class LoginAsGuestFragment extends DialogParentFragment implements SocialCompleteListener, View.OnClickListener, UserInfoLoadListener, IActivityCallbacks {
    private AccountLogin accountLogin;
    private ProgressViewStub mProgressViewStub;
    private RemoteApiManager remoteApiManager;
    private int mDirectionFrom;
    /**
     * Set only through newFragment, so an instance built any other way keeps it null, a case
     * onUserInfoComplete checks for.
     */
    private OnDialogDismissListener mOnDialogDismissListener;

    public static LoginAsGuestFragment newFragment(OnDialogDismissListener dialogDismissListener) {
        final LoginAsGuestFragment fr = new LoginAsGuestFragment();
        fr.setOnDialogDismissListener(dialogDismissListener);
        return fr;
    }

    private void setOnDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        this.mOnDialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteApiManager = new RemoteApiManager();
        init();
    }

    /**
     * Re-points the shared AccountLogin's social and user-info listeners at this fragment and
     * prepares Facebook login.
     */
    public void init() {
        accountLogin = AccountLogin.getInstance();
        accountLogin.setSocialCompleteListener(this);
        accountLogin.setLoginCompleteListener(this);
        accountLogin.initFacebook();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_guest, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final View createAccount = view.findViewById(R.id.btn_submit);
        ((Button) createAccount).setText(getResources().getString(R.string.guest_registration_btn).toUpperCase());
        createAccount.setOnClickListener(this);

        final TextView tvLogin = view.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);

        final TextView tvLoginAsGuest = view.findViewById(R.id.tv_login_guest);
        tvLoginAsGuest.setOnClickListener(this);

        final View btnFacebookLogin = view.findViewById(R.id.btn_facebook_login);
        final View btnTwitterLogin = view.findViewById(R.id.btn_twitter_login);

        btnFacebookLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);

        // Assumes the parent is a DialogManagerFragment; any other parent throws
        // ClassCastException here.
        mDirectionFrom = ((DialogManagerFragment) getParentFragment()).getDirection();

        setupToolbar(view);

        final FrameLayout frameLayout = view.findViewById(R.id.layout_root);
        mProgressViewStub = ProgressViewStub.create(frameLayout);
    }

    private void setupToolbar(View view) {
        Toolbar toolBar = view.findViewById(R.id.toolbar);
        Drawable drawable = DrawableUtils.getDrawable(getContext(), R.drawable.ic_dialog_back);
        toolBar.setNavigationIcon(drawable);
        toolBar.setNavigationOnClickListener(this::onToolbarNavigationClick);
    }

    final void onToolbarNavigationClick(View v) {
        flipBack(false);
    }

    @Override
    public boolean onDelegateActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the progress that loginTwitter shows before the result is dispatched.
        if (mProgressViewStub != null) {
            mProgressViewStub.hideProgress();
        }
        // Facebook gets every result whatever its code, but its outcome is not returned, so only
        // code 3 is reported as handled.
        accountLogin.fbOnActivityResult(requestCode, resultCode, data);

        boolean handled = false;
        switch (requestCode) {
            // Twitter login result
            case 3:
                accountLogin.onTwitterLoginResult(data);
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views with other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_login_guest:
                loginAsGuest();
                break;
            case R.id.tv_login:
                showLogin();
                break;
            case R.id.btn_submit:
                showCreateAccount();
                break;
            case R.id.btn_facebook_login:
                loginFacebook();
                break;
            case R.id.btn_twitter_login:
                loginTwitter();
                break;
        }
    }

    @Override
    public void onSocialSuccess() {
        // Progress stays up until onUserInfoComplete or onSocialFail hides it.
        mProgressViewStub.showProgress();
        accountLogin.loadSubscriptionInfo();
    }

    @Override
    public void onSocialFail(String statusMessage) {
        mProgressViewStub.hideProgress();
        String errorTitle = getString(R.string.error);
        // The provider's status message becomes the body of an info dialog with the generic error
        // title.
        showMessageDialog(MessageDialogFragment.TYPE_INFO, statusMessage, errorTitle);
    }

    @Override
    public void onUserInfoComplete(String provider) {
        mProgressViewStub.hideProgress();
        // The dialog is closed before the dismiss listener is told.
        closeDialog();
        if (mOnDialogDismissListener != null) {
            mOnDialogDismissListener.onDialogDismiss();
        }
    }

    private void loginAsGuest() {
        if (NetworkUtils.isConnected()) {
            mProgressViewStub.showProgress();
            // Without stored guest data a new account is registered remotely. Otherwise the stored
            // guest is reused: the flag is set, the dialog is left, subscription info is reloaded
            // and, in SubscribeActivity, purchases are restored.
            if (!SharedPreferenceUtils.isExistsGuestUserData()) {
                createGuestAccount();
            } else {
                SharedPreferenceUtils.putExistsGuestUser(true);
                flipOrCloseDialog();
                accountLogin.loadSubscriptionInfo();
                if (getActivity() instanceof SubscribeActivity) {
                    ((SubscribeActivity) getActivity()).restorePurchases();
                }
            }
        } else {
            showNoInternetDialog();
        }
    }

    private void createGuestAccount() {
        // If registration fails, the progress is hidden and the dialog stays open.
        GuestManager.getInstance().createGuestAccount(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isRegistered) {
                mProgressViewStub.hideProgress();
                // isRegistered is unboxed, so a null value would throw a NullPointerException
                // here.
                if (isRegistered) {
                    flipOrCloseDialog();
                    if (getActivity() instanceof SubscribeActivity) {
                        ((SubscribeActivity) getActivity()).restorePurchases();
                    }
                }
            }
        });
    }

    private void loginFacebook() {
        if (NetworkUtils.isConnected()) {
            accountLogin.socialFacebookLogin(getActivity());
        } else {
            showNoInternetDialog();
        }
    }

    private void loginTwitter() {
        if (NetworkUtils.isConnected()) {
            // The progress shown here is hidden in onDelegateActivityResult once the Twitter
            // result comes back.
            mProgressViewStub.showProgress();
            accountLogin.socialTwitterLogin(getActivity());
        } else {
            showNoInternetDialog();
        }
    }

    private void showLogin() {
        // The tag argument is passed empty.
        flipPage(LoginFragment.newFragment(), "");
    }

    private void showCreateAccount() {
        flipPage(CreateAccountFragment.newFragment(), "");
    }

    private void flipOrCloseDialog() {
        // Direction 3: dialog was opened from the subscribe flow
        if (mDirectionFrom == NavigationMenuFragment.SUBSCRIPTION_DIRECTION) {
            flipBack(true);
            completePurchase();
        } else {
            // Outside the subscribe direction, the dialog closes, and SubscribeActivity finishes
            // as well.
            closeDialog();
            if (getActivity() instanceof SubscribeActivity) {
                getActivity().finish();
            }
        }
    }
}
