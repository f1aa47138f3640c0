/*
 * Builds the app's sliding navigation menu: a top list that swaps the main content screen and a
 * bottom settings list whose items depend on whether the user is logged in, a guest, signed in
 * through a social provider, or using a custom app that can restore purchases. Clicks on either
 * list are turned into fixed cases by shifting the clicked index, then each case opens a screen or
 * a dialog through the hosting FragmentChangeActivity. Prompt dialogs record which action started
 * them in mDialogStartType, so the shared approval callback knows whether to open system
 * notification settings or log out. The restore item starts the billing setup of the base class,
 * and the inventory it delivers drives restoring purchases for an existing, cached guest or newly
 * created guest account.
 */
package com.jaltetix.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.activity.SlidingFragmentActivity;
import com.jaltetix.adapter.navigation.NavigationBottomAdapter;
import com.jaltetix.adapter.navigation.NavigationTopAdapter;
import com.jaltetix.constants.TwitterConstants;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.fragment.explore.ExploreFragment;
import com.jaltetix.fragment.featured.FeaturedCoverFragment;
import com.jaltetix.fragment.featured.tablet.FeaturedCoverTabFragment;
import com.jaltetix.fragment.mylibrary.MyLibraryFragment;
import com.jaltetix.fragment.settings.AboutFragment;
import com.jaltetix.fragment.settings.ChangePasswordFragment;
import com.jaltetix.fragment.settings.CreateAccountFragment;
import com.jaltetix.fragment.settings.LoginFragment;
import com.jaltetix.fragment.settings.NotificationSettingsFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.IShowLibrary;
import com.jaltetix.interfaces.OnDialogDismissListener;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.JAppSettings;
import com.jaltetix.manager.PurchaseManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.TwitterUtils;
import com.jaltetix.utils.billing.Inventory;
import com.jaltetix.utils.billing.Purchase;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NavigationMenuFragment extends BillingFragment.SimpleBillingFragment implements OnDialogDismissListener,
        OnReTryConnectionListener, MessageDialogFragment.OnPromptDialogListener {

    /**
     * Indices into the top menu once click shifting is done; index 2 is the library, handled as a
     * literal case below.
     */
    public static final int MENU_FEATURED = 0;
    public static final int MENU_EXPLORE = 1;
    /**
     * Direction codes passed to addDialogFragment when opening the login, create account and
     * subscription screens.
     */
    public static final int LOGIN_DIRECTION = 1;
    public static final int CREATE_ACCOUNT_DIRECTION = 2;

    /**
     * Values stored in mDialogStartType before a prompt is shown, so onDialogApproved can tell the
     * two prompts apart.
     */
    private static final int KEY_DIALOG_NOTIFICATION = 1;
    private static final int KEY_LOGOUT = 2;
    public static final int SUBSCRIPTION_DIRECTION = 3;

    private RecyclerView mRecyclerViewMain;
    private RecyclerView mSettingRecyclerView;
    private NavigationTopAdapter mNavigationTopAdapter;
    private NavigationBottomAdapter mNavigationBottomAdapter;
    /**
     * Top menu case currently highlighted; saved under "CONTENT_TAG" and restored in
     * onViewCreated.
     */
    private int selectedMenuPosition = MENU_FEATURED;
    /**
     * True only for a custom app whose settings report restore as available; changes which bottom
     * item maps to the restore case.
     */
    private boolean mRestoreAvailable;
    private boolean mCustomApp;
    private JAppSettings mJAppSettings;
    private boolean isLoggedIn;
    private boolean isGuestUser;
    private String mLoginType;
    private boolean mSocialLogin;
    /**
     * -1 means no prompt has been started, so onDialogApproved does nothing until a show method
     * sets a key.
     */
    private int mDialogStartType = -1;
    private String[] settingsLogInMenuTitles;
    private String[] settingsLogOutMenuTitles;
    private String[] settingsGuestMenuTitles;
    /**
     * Last content fragment built by the top menu click listener.
     */
    private Fragment fragment;



    @Nullable
    private RemoteApiManager mRemoteApiManager;
    @Nullable
    private List<Call> mCallList;
    @Nullable
    private AccountLogin mAccountLogin;

    public static NavigationMenuFragment newFragment() {
        return new NavigationMenuFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps these fields across configuration changes, so this setup
        // runs once per fragment rather than per recreation.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mCustomApp = getResources().getBoolean(R.bool.custom_app);
        mJAppSettings = JaltetixApplication.getAppComponent().getJAppSettings();
        // getPaidStatus reads mCustomApp and mJAppSettings, so it must stay after both are
        // assigned or it would see defaults or null.
        mRestoreAvailable = getPaidStatus();

        settingsLogInMenuTitles = getResources().getStringArray(R.array.settings_login_menu);
        settingsLogOutMenuTitles = getResources().getStringArray(R.array.settings_logout_menu);
        settingsGuestMenuTitles = getResources().getStringArray(R.array.settings_guest_menu);

        //on custom app Featured screen should be hidden
        if (mCustomApp) {
            //so selectedMenuPosition starts at the next item
            selectedMenuPosition = MENU_EXPLORE;
        }
    }

    private boolean getPaidStatus(){
        // Always false for a non-custom app, whatever the settings say.
        return mCustomApp && mJAppSettings.isRestoreAvailable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A saved position overrides the MENU_EXPLORE default chosen in onCreate for custom apps.
        if (savedInstanceState != null) {
            selectedMenuPosition = savedInstanceState.getInt("CONTENT_TAG");
        }
        mRecyclerViewMain = view.findViewById(R.id.rv_main);
        mSettingRecyclerView = view.findViewById(R.id.rv_settings);
        mSettingRecyclerView.setHasFixedSize(true);
        // Both adapters are created here, so the selection below and any updateMenuList call
        // depend on this having run.
        setUpMainMenuList();
        setUpSettingsMenuList();
        mNavigationTopAdapter.setItemSelected(selectedMenuPosition);
        // Uses the canonical class name, the same unique tag given to the logout and notification
        // prompts, so a prompt that is still showing can report back to this instance.
        MessageDialogFragment.refreshMessageDialogFragmentListener(getActivity(), this, getClass().getCanonicalName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CONTENT_TAG", selectedMenuPosition);
    }

    @Override
    public void onDestroy() {
        // Null when no non-empty inventory has been received yet.
        if (mCallList != null) {
            for (Call call : mCallList) {
                call.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDialogDismiss() {
        // Looks up the screen placed by switchFragment under the "content" tag and forwards the
        // dismissal only to the three screen types that handle it.
        Fragment fragment = getFragmentManager().findFragmentByTag("content");
        if (fragment != null) {
            if (fragment instanceof MyLibraryFragment) {
                ((MyLibraryFragment) fragment).onDialogDismiss();
            } else if (fragment instanceof IssuesFragment) {
                ((IssuesFragment) fragment).onDialogDismiss();
            } else if (fragment instanceof FeaturedCoverTabFragment) {
                ((FeaturedCoverTabFragment) fragment).onDialogDismiss();
            }
        }
    }


    /**
     * Rereads paid and login state and refreshes both menus; callers must wait until onViewCreated
     * has created the adapters.
     */
    public void updateMenuList() {
        // Only when paid status flips is the bottom adapter rebuilt, since its constructor takes
        // mRestoreAvailable.
        if (mRestoreAvailable != getPaidStatus()) {
            mRestoreAvailable = getPaidStatus();
            SharedPreferenceUtils.putIsFirstTimeLaunched(false);
            setUpSettingsMenuList();
        }
        // These flags are read from preferences on every call and are then used by both click
        // listeners until the next refresh.
        isLoggedIn = SharedPreferenceUtils.isUserLoggedIn();
        isGuestUser = SharedPreferenceUtils.isExistsGuestUser();
        mLoginType = SharedPreferenceUtils.loadStringFromPreference("LOGIN_PROVIDE");
        mSocialLogin = isSocialLogin();
        // Logged in wins over guest, so a device with both flags set gets the logout menu titles.
        if (isLoggedIn){
            //user is registered and logged in that's why logout buttons should be shown
            mNavigationTopAdapter.updateInfo();
            mNavigationBottomAdapter.changeItems(settingsLogOutMenuTitles,  mSocialLogin);
        } else if(isGuestUser){
            //user is guest user and creating account feature should be shown
            mNavigationTopAdapter.updateInfo();
            mNavigationBottomAdapter.changeItems(settingsGuestMenuTitles,  mSocialLogin);
        }else {
            // user is neither logged in nor guest user
            // that's why such buttons as Create an account, Nofitication should be shown
            mNavigationTopAdapter.updateInfo();
            mNavigationBottomAdapter.changeItems(settingsLogInMenuTitles, mSocialLogin);
        }
    }

    private void setUpMainMenuList() {
        // improve performance if you know that changes
        // in content do not change the layout size
        // of the RecyclerView
        mRecyclerViewMain.setHasFixedSize(true);
        mNavigationTopAdapter = new NavigationTopAdapter(getContext());
        mRecyclerViewMain.setAdapter(mNavigationTopAdapter);
        mRecyclerViewMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNavigationTopAdapter.setItemSelected(selectedMenuPosition);
        // The clicked row is shifted into a fixed case. For example, a custom app with no user
        // clicking row 0 gets 0 + 1 = 1, which is MENU_EXPLORE. A non-custom app with a logged in
        // user clicking row 1 gets 1 - 1 = 0, which is MENU_FEATURED.
        mNavigationTopAdapter.setItemClickListener((position) -> {
            selectedMenuPosition = position;
            if(mCustomApp){
                // for custom app the Featured item is not shown
                // so menu positions will be shifted by one
                selectedMenuPosition++;
            }

            // The decrement is applied after the custom app increment, so for a custom app with a
            // user, row 0 stays at 0.
            if(isLoggedIn || isGuestUser){
                selectedMenuPosition--;
            }

            mNavigationTopAdapter.setItemSelected(selectedMenuPosition);
            // Results outside 0 to 2 fall to the default case and leave the current content in
            // place, though the highlight has already moved.
            switch (selectedMenuPosition) {
                case MENU_FEATURED:
                    if (DeviceMetricsUtils.isTablet()) {
                        fragment = FeaturedCoverTabFragment.newFragment();
                    } else {
                        fragment = new FeaturedCoverFragment();
                    }
                    switchFragment(fragment);
                    break;
                case MENU_EXPLORE:
                    if (mCustomApp) {
                        // A custom app shows a multi-set screen, the tablet issues screen or the
                        // phone issues screen, checked in that order.
                        if (getResources().getBoolean(R.bool.is_multiset)) {
                            fragment = MultiSetFragment.newFragment();
                        } else if (DeviceMetricsUtils.isTablet()) {
                            fragment = IssuesTabFragment.newFragment();
                        } else {
                            fragment = IssuesFragment.newFragment();
                        }
                    } else {
                        fragment = new ExploreFragment();
                    }
                    switchFragment(fragment);
                    break;
                case 2:
                    fragment = new MyLibraryFragment();
                    switchFragment(fragment);
                    break;
                default:

                    break;
            }
        });
    }

    private void setUpSettingsMenuList() {
        // Always starts from the logged-out titles; updateMenuList swaps in the titles for the
        // current state.
        mNavigationBottomAdapter = new NavigationBottomAdapter(settingsLogInMenuTitles,  mRestoreAvailable, mCustomApp, mOnItemClickListener);
        mSettingRecyclerView.setAdapter(mNavigationBottomAdapter);
    }

    /**
     * Called when the billing inventory was received.
     *
     * @param inventory inventory of SKUs and purchases
     */
    @Override
    protected void onInventoryReceived(Inventory inventory) {
        // Without a connection, only the no-connection dialog is shown, and its retry comes back
        // through onReTry.
        if (!NetworkUtils.isConnected()) {
            showNoConnectionDialog();
        } else {
            if (mRemoteApiManager == null) {
                mRemoteApiManager = new RemoteApiManager();
            }
            final List<Purchase> purchases = inventory.getAllPurchases();
            if (purchases != null && !purchases.isEmpty()) {
                mCallList = new ArrayList<>(2);
                // Restore goes to a registered user first, then to cached guest data, and only
                // with neither is a guest account created before restoring.
                if (SharedPreferenceUtils.isExistsUser()) {
                    // there is registered and logged in user on device
                    PurchaseManager.getInstance().restorePurchase(purchases, getContext());
                } else {
                    if (!SharedPreferenceUtils.isExistsGuestUserData()) {
                        //there is neither any information about any user (registered or guest)
                        createGuestAccount(purchases);
                    } else {
                        // if we have data on device about guest user, we can easily use
                        // restore purchase for that user right away
                        SharedPreferenceUtils.putExistsGuestUser(true);
                        PurchaseManager.getInstance().restorePurchase(purchases, getContext());
                    }
                }
            } else {
                //if there are no purchases in the inventory, we will show the message to user
                Toast.makeText(getContext(), R.string.restore_failure, Toast.LENGTH_SHORT).show();
                LogUtils.i("#94651: User tried restoring purchases, but owns no SKU.");
            }
        }
    }

    @Override
    public void onDialogApproved() {
        // Dispatches on whichever prompt was shown last; both prompts share this one listener.
        switch (mDialogStartType) {
            case KEY_DIALOG_NOTIFICATION:
                Intent intent = new Intent();
                // Explicitly targets the system app notification settings screen, passing this
                // package's name and uid as extras.
                intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                intent.putExtra("app_package", getContext().getPackageName());
                intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                startActivity(intent);
                break;
            case KEY_LOGOUT:
                logout();
                break;
            default:
                break;
        }
    }

    private void createGuestAccount(List<Purchase> purchases) {
        // Restore runs only from the callback, after registration succeeds; a failed registration
        // restores nothing.
        GuestManager.getInstance().createGuestAccount(isRegistered -> {
            if (isRegistered) {
                //when guest user was successfully created, we can use restore purchase for that user
                PurchaseManager.getInstance().restorePurchase(purchases, getContext());
            }
        });
    }

    private void showNoConnectionDialog() {
        FragmentUtils.showDialog(getActivity(), NoConnectionDialog.newFragment(this), NoConnectionDialog.TAG);
    }

    private void logout() {
        // Closes the menu, then wipes stored user data except global data and flags the account
        // change before the provider sessions end.
        FragmentChangeActivity fca = (FragmentChangeActivity) getContext();
        fca.showContent();
        SharedPreferenceUtils.clearAllExceptGlobalData();
        SharedPreferenceUtils.setAccountStatusChange(true);
        MagazineResInfo.getInstance().clearIds();
        logoutFacebook();
        logoutTwitter();
        // Lets the current content screen react, as after any account dialog closes.
        onDialogDismiss();
        Fragment fragment = getFragmentManager().findFragmentByTag("content");
        if (fragment != null && fragment instanceof MyLibraryFragment) {
            ((MyLibraryFragment) fragment).onDialogDismiss();
        }
        //should send notification because user logged out and current list of my issues should be removed
        Intent intent = new Intent("filter_update_id_set");
        // The local broadcast tells listeners for "filter_update_id_set" that the owned issue list
        // must be dropped.
        LocalBroadcastManager.getInstance(JaltetixApplication.getContext()).sendBroadcast(intent);

    }

    private void logoutFacebook() {
        // Skips the logout call when the SDK was never initialized.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    private void logoutTwitter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JaltetixApplication.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Blanks the stored token and secret and clears the logged-in flag; apply writes them in
        // the background.
        editor.putString(TwitterConstants.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
        editor.putString(TwitterConstants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
        editor.putBoolean(TwitterConstants.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
        editor.apply();
        TwitterUtils.getInstance().reset();
    }

    /**
     * Maps a settings row to a fixed case. With social login every row moves up by one, since the
     * first item is not shown. With restore available, or in a non-custom app, rows already match.
     * In a custom app without restore, row 0 becomes case 2 and row 1 becomes case 4; any other
     * row is unchanged.
     */
    private final NavigationBottomAdapter.OnItemClickListener mOnItemClickListener = new NavigationBottomAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int position) {
            if (mSocialLogin) {
                position++;
            } else if (mRestoreAvailable || !mCustomApp) {
                //positions already match the items
            } else {
                // Row 0 becomes 2 first, so the following check for 1 cannot also fire on it.
                if (position == 0) {
                    //custom app hides some items, so the first index is shifted by two
                    position += 2;
                }
                if (position == 1) {
                    //the second index is shifted to the last item
                    position += 3;
                }
            }
            // The same case opens different screens depending on the login flags read in
            // updateMenuList.
            switch (position) {
                case 0:
                    if (isLoggedIn) {
                        //if logged in user nothing to do just show Change Password screen
                        showChangePassword();
                    } else if (isGuestUser){
                        // if guest user, so it should be proposed to create account
                        showCreateAccount();
                    } else {
                        //if user is not registered and logged in, user should be asked for log in
                        showLoginFragment();
                    }
                    break;
                case 1:
                    if (isLoggedIn || isGuestUser ) {
                        showNotificationSettingsDialog();
                    } else {
                        showCreateAccount();
                    }
                    break;
                case 2:
                    if (isLoggedIn || isGuestUser) {
                        showAboutDialog();
                    } else {
                        showNotificationSettingsDialog();
                    }
                    break;
                case 3:
                    // Restore takes priority over logout here; it restarts billing setup and
                    // closes the sliding menu.
                    if (mRestoreAvailable) {
                        onReTry();
                        //close menu action
                        if (getActivity() instanceof SlidingFragmentActivity) {
                            ((SlidingFragmentActivity) getActivity()).toggle();
                        }
                    } else if (isLoggedIn || isGuestUser) {
                        showLogoutDialog();
                    } else {
                        showAboutDialog();
                    }
                    break;
                case 4:
                    if (isLoggedIn || isGuestUser) {
                        showLogoutDialog();
                    } else {
                        showAboutDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void switchFragment(Fragment fragment) {
        // Does nothing while the fragment is detached, since there is no activity to swap content
        // in.
        if (getContext() != null) {
            ((FragmentChangeActivity) getContext()).switchContent(fragment, R.id.content_frame, "content");
        }
    }


    private void showLogoutDialog() {
        FragmentChangeActivity fragmentChangeActivity = (FragmentChangeActivity) getActivity();
        // The key is set just before the prompt is shown, so approving it leads to logout.
        if (fragmentChangeActivity != null) {
            fragmentChangeActivity.getSlidingMenu().showContent(false);
            mDialogStartType = KEY_LOGOUT;
            new MessageDialogFragment()
                    .setDialogType(MessageDialogFragment.TYPE_PROMPT)
                    .setTitle(getResources().getString(R.string.menu_logout))
                    .setDescription(getResources().getString(R.string.logout_message_user))
                    .setUniqueTag(getClass().getCanonicalName())
                    .setOnPromptDialogListener(this)
                    .setFirstButtonText(getString(R.string.no))
                    .setSecondButtonText(getString(R.string.yes))
                    .showDialog(fragmentChangeActivity.getSupportFragmentManager());
        }
    }

    private void showLoginFragment() {
        LoginFragment loginFragment = LoginFragment.newFragment();
        loginFragment.setDialogDismissListener(this);
        FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
        // The boolean is passed as true by every dialog screen opened from this menu.
        fca.addDialogFragment(loginFragment, LOGIN_DIRECTION, true);
    }

    private void showCreateAccount() {
        CreateAccountFragment createAccountFragment = CreateAccountFragment.newFragment();
        createAccountFragment.setDialogDismissListener(this);
        ((FragmentChangeActivity) getActivity()).addDialogFragment(createAccountFragment, CREATE_ACCOUNT_DIRECTION, true);
    }

    private void showChangePassword() {
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.getInstance();
        ((FragmentChangeActivity) getActivity()).addDialogFragment(changePasswordFragment, 0, true);
    }


    private void showNotificationSettingsDialog() {
        // When notifications are turned off for the app, the user is prompted to enable them
        // instead of opening the in-app settings screen.
        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            showEnableNotificationMsg();
        } else {
            NotificationSettingsFragment notificationFragment = NotificationSettingsFragment.newFragment();
            ((FragmentChangeActivity) getActivity()).addDialogFragment(notificationFragment, 0, true);
        }
    }

    private void showEnableNotificationMsg() {
        mDialogStartType = KEY_DIALOG_NOTIFICATION;
        String msg = getString(R.string.message_enable_push_notifications);
        // Every literal "%s" in the message is replaced by the app name.
        msg = msg.replace("%s", getString(R.string.app_name));

        new MessageDialogFragment().setDialogType(MessageDialogFragment.TYPE_PROMPT)
                .setTitle(getString(R.string.action_required))
                .setDescription(msg)
                .setFirstButtonText(getString(R.string.cancel))
                .setSecondButtonText(getString(R.string.go_to_settings))
                .setUniqueTag(getClass().getCanonicalName())
                .setOnPromptDialogListener(this)
                .showDialog(getActivity().getSupportFragmentManager());
    }

    private void showAboutDialog() {
        AboutFragment aboutFragment = AboutFragment.getInstance();
        ((FragmentChangeActivity) getActivity()).addDialogFragment(aboutFragment, 0, true);
    }

    @Override
    public void onReTry() {
        // startSetup is the billing setup of the base class; offline, the no-connection dialog is
        // shown again instead.
        if (NetworkUtils.isConnected()) {
            startSetup();
        } else {
            showNoConnectionDialog();
        }
    }

    private boolean isSocialLogin() {
        // Only the exact strings "Facebook" and "Twitter" count as social login.
        return mLoginType.equals("Facebook") || mLoginType.equals("Twitter");
    }

    @Override
    public void onDismiss() {
        // Called when a prompt is dismissed; opens the library only if the host activity
        // implements IShowLibrary.
        if (getActivity() instanceof IShowLibrary) {
            ((IShowLibrary) getActivity()).navigateToLibrary();
        }
    }

    public void setSelectedMenuPositionLibrary() {
        // Highlights the library row directly without changing selectedMenuPosition, so a later
        // save stores the previous value.
        mNavigationTopAdapter.setItemSelected(2);
        mNavigationTopAdapter.notifyDataSetChanged();
    }
}
