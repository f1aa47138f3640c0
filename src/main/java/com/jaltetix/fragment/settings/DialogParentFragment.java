package com.jaltetix.fragment.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.data.accountSettings.AccountSettings;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.BuyMagazineFragment;
import com.jaltetix.fragment.NavigationMenuFragment;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.DialogFragmentListener;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.DrawableUtils;
import com.jaltetix.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A page of the dialog holder (DialogManagerFragment): it moves to another page or back, closes
 * the dialog, hands a purchase on to the purchase page and shows messages. Its requests are
 * cancelled with its view.
 */
public abstract class DialogParentFragment extends Fragment {

    /** The login type MyLifecycleHandler logs in again with e-mail and password. */
    private static final String LOGIN_PROVIDER_EMAIL = "Jaltetix";

    protected final List<Call<?>> mCalls = new ArrayList<>();

    @Override
    public void onDestroyView() {
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroyView();
    }

    /** The dialog holder this page is shown in, or null once the page has left it. */
    protected DialogManagerFragment getDialogManager() {
        Fragment parent = getParentFragment();
        return parent instanceof DialogManagerFragment ? (DialogManagerFragment) parent : null;
    }

    /** The page's toolbar: its title and a back arrow that flips one page back. */
    protected void setupPageToolbar(View view, int titleId) {
        Toolbar toolBar = view.findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(DrawableUtils.getDrawable(getContext(), R.drawable.ic_dialog_back));
        toolBar.setNavigationOnClickListener(v -> flipBack(false));
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(titleId);
    }

    protected void flipPage(Fragment fragment, String fragmentTag) {
        DialogManagerFragment manager = getDialogManager();
        if (manager != null) {
            manager.flipPage(fragment, fragmentTag);
        }
    }

    /**
     * One page back, or with toFirstPage back to the dialog's first page (the purchase page in the
     * subscribe flow). On the first page itself the dialog closes.
     */
    protected void flipBack(boolean toFirstPage) {
        DialogManagerFragment manager = getDialogManager();
        if (manager == null) {
            return;
        }
        FragmentManager pages = manager.getChildFragmentManager();
        if (pages.getBackStackEntryCount() <= 1) {
            closeDialog();
        } else if (toFirstPage) {
            pages.popBackStack(pages.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            manager.flipBack();
        }
    }

    protected void closeDialog() {
        if (getActivity() instanceof DialogFragmentListener) {
            ((DialogFragmentListener) getActivity()).removeDialogFragment();
        }
    }

    /**
     * Called after flipBack(true) once the user has an account: the purchase page, shown again,
     * goes on with the purchase it held back.
     */
    protected void completePurchase() {
        DialogManagerFragment manager = getDialogManager();
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        FragmentManager pages = manager.getChildFragmentManager();
        pages.executePendingTransactions();
        Fragment page = pages.findFragmentByTag("dialog_content");
        if (page instanceof BuyMagazineFragment) {
            ((BuyMagazineFragment) page).continuePurchase();
        }
    }

    protected void showNoInternetDialog() {
        FragmentUtils.showDialog(getActivity(), NoConnectionDialog.newFragment(null), NoConnectionDialog.TAG);
    }

    protected void showMessageDialog(int dialogType, String description, String title) {
        new MessageDialogFragment()
                .setDialogType(dialogType)
                .setTitle(title)
                .setDescription(description)
                .setUniqueTag(getClass().getCanonicalName())
                .showDialog(getActivity().getSupportFragmentManager());
    }

    protected void showError(String description) {
        showMessageDialog(MessageDialogFragment.TYPE_INFO, description, getString(R.string.error));
    }

    /** The message for a request that the server turned down. */
    protected String serverError() {
        return getString(R.string.account_server_error);
    }

    /** A page's handling of the answer to its request. */
    protected interface Answer<T> {
        void onAnswer(Response<T> response);
    }

    /**
     * Sends a request of the page, cancelled with its view. While the page is shown, the answer
     * goes to the page; a failure on the way is shown and handed to onRequestFailed.
     */
    protected <T> void send(Call<T> call, final Answer<T> answer) {
        mCalls.add(call);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (isAdded()) {
                    answer.onAnswer(response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (isAdded() && !call.isCanceled()) {
                    onRequestFailed();
                    showError(getString(R.string.account_request_failed));
                }
            }
        });
    }

    /** A request of the page failed or was turned down: the page hides its progress. */
    protected void onRequestFailed() {
    }

    /**
     * Logs in with e-mail and password. On success it stores what the auto-login reads, binds the
     * guest account and loads what the account owns: AccountLogin then tells its login listener,
     * which the page has set. A failure is shown and handed to onRequestFailed.
     */
    protected void loginWithEmail(final String email, final String password) {
        send(new RemoteApiManager().login(email, password), response -> {
            AccountSettings body = response.body();
            if (response.isSuccessful() && body != null && body.getError() == 0) {
                SharedPreferenceUtils.storeStringInPreference("LOGIN_PROVIDE", LOGIN_PROVIDER_EMAIL);
                SharedPreferenceUtils.storeStringInPreference("USER_EMAIL", email);
                SharedPreferenceUtils.storeStringInPreference("USER_PASSWORD", password);
                SharedPreferenceUtils.storeBooleanInPreference("LOGIN_STATE", true);
                GuestManager.getInstance().bindGuestAccount(null);
                AccountLogin.getInstance().loadSubscriptionInfo();
            } else {
                onRequestFailed();
                showError(!response.isSuccessful() ? serverError() : body == null || TextUtils.isEmpty(body.getMessage())
                        ? getString(R.string.login_wrong_credentials) : body.getMessage());
            }
        });
    }

    /**
     * After a login or a new account: from the subscribe flow back to the purchase page, which
     * goes on buying; otherwise the dialog closes.
     */
    protected void finishAccountStep() {
        DialogManagerFragment manager = getDialogManager();
        if (manager != null && manager.getDirection() == NavigationMenuFragment.SUBSCRIPTION_DIRECTION) {
            flipBack(true);
            completePurchase();
        } else {
            closeDialog();
        }
    }

    protected static boolean isEmpty(String... values) {
        for (String value : values) {
            if (value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
