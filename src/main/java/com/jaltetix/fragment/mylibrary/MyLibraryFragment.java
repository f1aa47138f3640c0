/*
 * Runs the library screen: a two-page tab pager (page 0 for all magazines, page 1 for magazines on
 * this device), a login panel, a progress overlay and an empty-state view. Each load ends in
 * LoadMyLibraryMagazinesTask, which reports back through updateMagazines or
 * updateOnThisDeviceMagazines. For page 0, when a user exists and the device is online, a Retrofit
 * call first fetches the user's library, and its result goes to the task. Both pages read their
 * lists from allTabsMagazines, which the pager adapter also holds, so each update replaces an
 * entry there and notifies the adapter. Closed account dialogs and finished user-info loads go
 * through onDialogDismiss, which resets the panel, tabs and lists; the delete prompt from a page
 * reports back here and restores the screen orientation.
 */
package com.jaltetix.fragment.mylibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.adapter.libraryadapter.MyLibraryPagerAdapter;
import com.jaltetix.asynctask.LoadMyLibraryMagazinesTask;
import com.jaltetix.customview.NonSwipeableViewPager;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.NavigationMenuFragment;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.fragment.settings.CreateAccountFragment;
import com.jaltetix.fragment.settings.LoginFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.DialogFragmentListener;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.LibraryLoadListener;
import com.jaltetix.interfaces.NoInternetConnectionListener;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.interfaces.OnToolbarListener;
import com.jaltetix.interfaces.SocialCompleteListener;
import com.jaltetix.interfaces.UserInfoLoadListener;
import com.jaltetix.manager.JAppSettings;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseUserLibrary;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.models.jcsip.MagazineMetadata;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.HttpValidator;
import com.jaltetix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callbacks its collaborators report to: the load task, AccountLogin, the pages
 * through OnLibraryItemActionListener, the no-connection dialog and MessageDialogFragment.
 */
public final class MyLibraryFragment extends Fragment implements View.OnClickListener, LibraryLoadListener, SocialCompleteListener, UserInfoLoadListener, IActivityCallbacks, NoInternetConnectionListener, OnReTryConnectionListener, MyLibraryItemFragment.OnLibraryItemActionListener, MessageDialogFragment.OnPromptDialogListener, MessageDialogFragment.OnDismissDialogListener {

    public static final String    TAG = MyLibraryFragment.class.getCanonicalName();
    private final       String    KEY_SELECTED_TAB = "key_selected_tab";
    /**
     * Word placed after the free storage size in the toolbar text.
     */
    private static final String KEY_FREE = "Free";

    /**
     * Index of the current pager page, 0 for all magazines and 1 for this device; loadMagazines
     * picks its source by it, and updateMagazinesTab drops results for any other page.
     */
    private       int                    selectedTab;
    private       String                 selectedMagLayoutType;
    private       String                 selectedMagID;
    private       MyLibraryPagerAdapter  myLibraryAdapter;
    /**
     * Last clicked login control, kept so onReTry can repeat the click once the connection is
     * back.
     */
    private       View                   mClickedView;
    private       RemoteApiManager       remoteApiManager;
    /**
     * One list per page, indexed like selectedTab; the adapter holds this same outer list, so
     * entries are replaced with set() and the list itself is never reassigned.
     */
    private       List<List<Magazine>>   allTabsMagazines;
    private       DialogFragmentListener mDialogFragmentCallback;
    /**
     * Server library handed to the load task; reset to null before each all-magazines load, and
     * left null when no user exists, the device is offline or the response fails validation.
     */
    private       List<Magazine>         allServerMagazines = new ArrayList<>();
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private       Call<ResponseUserLibrary> mMagazinesCall;
    private       ProgressViewStub       mProgressViewStub;
    public        JAppSettings           mJAppSettings;
    private       TabLayout              tabLayout;
    private       ViewStub               mViewStubNoMagazine;
    private       View                   layoutLogin;
    private       AccountLogin           accountLogin;
    private       boolean                mCustomApp;
    /**
     * True when restore is not available; together with mCustomApp it hides the login panel even
     * for a logged-out user.
     */
    private       boolean                mMagazinesFree;

    public static MyLibraryFragment newFragment() {
        return new MyLibraryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement DialogFragmentListener; any other host fails at
            // once with a ClassCastException naming it.
            mDialogFragmentCallback = (DialogFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as allTabsMagazines and the
        // pending call outlive the view; that is why onDestroyView drops the view references.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mJAppSettings = JaltetixApplication.getAppComponent().getJAppSettings();
        remoteApiManager = new RemoteApiManager();
        allTabsMagazines = new ArrayList<>();
        // Two empty placeholders, so either page can be set() by index before any load finishes.
        allTabsMagazines.add(Collections.<Magazine>emptyList());
        allTabsMagazines.add(Collections.<Magazine>emptyList());
        selectedTab = 0;
        mCustomApp = getResources().getBoolean(R.bool.custom_app);
        mMagazinesFree = !mJAppSettings.isRestoreAvailable();
        accountLogin = AccountLogin.getInstance();
        accountLogin.setSocialCompleteListener(this);
        accountLogin.setLoginCompleteListener(this);
        accountLogin.initFacebook();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        layoutLogin = view.findViewById(R.id.layout_login);
        Button btnLogin = view.findViewById(R.id.btn_submit);
        TextView tvJoinJaltetix = view.findViewById(R.id.tv_join_jaltetix);
        // The join link may be missing from the layout and is null-checked; the three login
        // buttons are not.
        if (tvJoinJaltetix != null) {
            tvJoinJaltetix.setOnClickListener(this);
        }
        ImageButton btnFacebookLogin = view.findViewById(R.id.btn_facebook_login);
        ImageButton btnTwitterLogin = view.findViewById(R.id.btn_twitter_login);
        btnLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);

        // Example: a custom app with restore unavailable hides the panel even when no one is
        // logged in; otherwise only a logged-in user hides it.
        if (SharedPreferenceUtils.isUserLoggedIn() || (mCustomApp && mMagazinesFree)) {
            layoutLogin.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.VISIBLE);
        }

        NonSwipeableViewPager viewPager = view.findViewById(R.id.library_pager);
        String[] tabTitles = {getString(R.string.title_all_magazines), getString(R.string.title_on_this_device)};
        // The adapter gets allTabsMagazines itself, so later set() calls followed by
        // notifyDataSetChanged reach the pages.
        myLibraryAdapter = new MyLibraryPagerAdapter(this, tabTitles, getFragmentManager(), allTabsMagazines);
        viewPager.setAdapter(myLibraryAdapter);
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is hidden while no user exists.
        tabLayout.setVisibility(SharedPreferenceUtils.isExistsUser() ? View.VISIBLE : View.GONE);

        // Restores the page and the magazine keys written by onSaveInstanceState; a fresh start
        // uses page 0.
        if (savedInstanceState != null) {
            selectedMagID = savedInstanceState.getString("id");
            selectedMagLayoutType = savedInstanceState.getString("lt");
            selectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB);
        } else {
            selectedTab = 0;
        }
        myLibraryAdapter.setSelectedTab(selectedTab);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The previous page's empty-state view is hidden; selecting the page already
                // current does not reload.
                showNoMagazine(false);
                if (selectedTab != position) {
                    selectedTab = position;
                    myLibraryAdapter.setSelectedTab(selectedTab);

                    showProgress();

                    loadMagazines();
                }
            }
        });

        MessageDialogFragment.refreshMessageDialogFragmentListener(getActivity(), this, null);

        FrameLayout frameLayout = view.findViewById(R.id.frame_layout);
        mProgressViewStub = ProgressViewStub.create(frameLayout);
        // The overlay stays up until updateMagazinesTab hides it when the task reports.
        showProgress();
        setStorageInfoVisibility(true);

        // Loads the page chosen above, which after a restore may be page 1.
        loadMagazines();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // Search is hidden while the library is shown.
        searchMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones onViewCreated reads back.
        outState.putInt(KEY_SELECTED_TAB, selectedTab);
        outState.putString("lt", selectedMagLayoutType);
        outState.putString("id", selectedMagID);

        super.onSaveInstanceState(outState);
    }

    /**
     * True writes the available storage size, a space and Free into the toolbar's right text;
     * false clears it. Hosts that don't implement OnToolbarListener are skipped.
     */
    public void setStorageInfoVisibility(boolean menuVisible) {
        // show or clear the free storage text in the toolbar
        if (getActivity() instanceof OnToolbarListener) {
            OnToolbarListener onToolbarListener = (OnToolbarListener) getActivity();
            if (menuVisible) {
                onToolbarListener.setDefaultSize();
                String freeSpace = DeviceUtils.getAvailableStorageSize(getContext(), false) + " " + KEY_FREE;
                onToolbarListener.setToolbarRightText(freeSpace);
            } else {
                onToolbarListener.setToolbarRightText(null);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press.
        return true;
    }

    @Override
    public boolean onDelegateActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        // Every result is forwarded to the Facebook handler first. Only request code 3 is also
        // passed to onTwitterLoginResult and reported as handled. All other codes return false.
        accountLogin.fbOnActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            accountLogin.onTwitterLoginResult(data);
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Remembered so onReTry can repeat this click after the no-connection dialog.
        mClickedView = v;
        // a login page shown since has taken AccountLogin's listeners: this panel's logins report here
        accountLogin.setSocialCompleteListener(this);
        accountLogin.setLoginCompleteListener(this);
        switch (v.getId()) {
            case R.id.btn_submit:
                LoginFragment loginFragment = LoginFragment.newFragment();
                // When the login page closes, onDialogDismiss resets the panel, tabs and lists.
                loginFragment.setDialogDismissListener(this::onDialogDismiss);
                showAccountFragment(loginFragment, NavigationMenuFragment.LOGIN_DIRECTION);
                break;
            case R.id.btn_facebook_login:
                // When offline, isConnectedToInternet shows the no-connection dialog and the login
                // is skipped until onReTry repeats it.
                if (isConnectedToInternet()) {
                    accountLogin.socialFacebookLogin(getActivity());
                }
                break;
            case R.id.btn_twitter_login:
                if (isConnectedToInternet()) {
                    accountLogin.socialTwitterLogin(getActivity());
                }
                break;
            case R.id.tv_join_jaltetix:
                CreateAccountFragment createFragment = CreateAccountFragment.newFragment();
                createFragment.setDialogDismissListener(this::onDialogDismiss);
                showAccountFragment(createFragment, NavigationMenuFragment.CREATE_ACCOUNT_DIRECTION);
                break;
        }
    }

    @Override
    public void onDetach() {
        mDialogFragmentCallback = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its view, so view references are dropped; showNoMagazine
        // looks the stub up again in the next view.
        layoutLogin = null;
        tabLayout = null;
        mViewStubNoMagazine = null;
        mClickedView = null;
        // Clears the storage text this screen put in the toolbar.
        setStorageInfoVisibility(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mMagazinesCall != null) {
            // Stops a server fetch still pending when the fragment is destroyed.
            mMagazinesCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void updateMagazines(List<Magazine> allMagazines, Set<String> onThisDeviceIds) {
        int thisTabPosition = 0;
        // The task reports the all-magazines list here, for page 0.
        updateMagazinesTab(allMagazines, thisTabPosition);
    }

    @Override
    public void updateOnThisDeviceMagazines(List<Magazine> magazinesOnThisDevice, Set<String> onThisDeviceIds) {
        int thisTabPosition = 1;
        updateMagazinesTab(magazinesOnThisDevice, thisTabPosition);
    }

    /**
     * Always hides progress, but stores the list only if its page is still selected. Example:
     * switching to page 1 before page 0's result arrives drops page 0's list. A null list is
     * stored as empty, which shows the empty-state view.
     */
    private void updateMagazinesTab(List<Magazine> magazines, int thisTabPosition) {
        hideProgress();
        if (selectedTab == thisTabPosition) {
            allTabsMagazines.set(thisTabPosition, magazines == null ?
                    Collections.<Magazine>emptyList() : magazines);
            showNoMagazine(allTabsMagazines.get(thisTabPosition).size() == 0);
            myLibraryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a login or account dialog closes and after user info loads: the panel follows
     * login state, page 0's sources are reloaded and the tab strip follows whether a user exists.
     */
    public void onDialogDismiss() {
        boolean userLoggedIn = SharedPreferenceUtils.isUserLoggedIn();
        if (userLoggedIn) {
            layoutLogin.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.VISIBLE);
        }
        // The task still receives selectedTab, so its result lands only on the page now selected.
        loadAllMagazines();
        boolean isUserExist = SharedPreferenceUtils.isExistsUser();
        tabLayout.setVisibility(isUserExist ? View.VISIBLE : View.GONE);

        // Logged out with nothing on this device: page 0 is emptied and the empty-state view shown
        // at once, without waiting for the reload.
        if (!userLoggedIn && allTabsMagazines.get(1).isEmpty()) {
            showNoMagazine(true);
            allTabsMagazines.set(0, Collections.<Magazine>emptyList());
            myLibraryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSocialSuccess() {
        // Progress stays up while subscription info loads; onUserInfoComplete hides it.
        showProgress();
        accountLogin.loadSubscriptionInfo();
    }

    @Override
    public void onSocialFail(String statusMessage) {
        hideProgress();
    }

    private void showAccountFragment(Fragment fragment, int direction) {
        // The host must be a FragmentChangeActivity; the page opens through its addDialogFragment
        // with the given direction constant.
        FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
        activity.addDialogFragment(fragment, direction, false);
    }

    @Override
    public void onUserInfoComplete(String provider) {
        hideProgress();
        // layoutLogin is null between onDestroyView and the next view, so the panel update is
        // skipped then.
        if (layoutLogin != null) {
            onDialogDismiss();
        }
    }

    public void showNoMagazine(boolean show) {

        // The first show inflates the stub found in the current view; later calls set visibility
        // on the stub, which ViewStub passes on to the inflated layout. With neither a view nor a
        // stub, nothing happens.
        if (show) {
            if (mViewStubNoMagazine == null && getView() != null) {
                mViewStubNoMagazine = getView().findViewById(R.id.view_stub_no_magazine);
                mViewStubNoMagazine.inflate();
            } else if (mViewStubNoMagazine != null) {
                mViewStubNoMagazine.setVisibility(View.VISIBLE);
            }
        } else if (mViewStubNoMagazine != null) {
            mViewStubNoMagazine.setVisibility(View.GONE);
        }
    }

    public void refreshLibrary() {
        // Does nothing before the adapter exists or while the current page's fragment is not
        // available.
        if (myLibraryAdapter != null) {
            MyLibraryItemFragment item = myLibraryAdapter.getLibraryItem(selectedTab);
            if (item != null) {
                item.refresh();
            }
        }
    }

    private void loadMagazines() {
        switch (selectedTab) {
            case 0:
                loadAllMagazines();
                break;
            case 1:
                getOnThisDeviceMagazines();
                break;
        }
    }

    private void loadAllMagazines() {
        // Cleared first, so a failed or skipped server fetch hands the task null and not an
        // earlier list.
        allServerMagazines = null;
        // A server fetch needs an existing user and a connection; otherwise the task runs straight
        // away.
        if (SharedPreferenceUtils.isExistsUser() && NetworkUtils.isConnected()) {
            getAllMagazines();
        } else {
            getOnThisDeviceMagazines();
        }
    }

    private void getAllMagazines() {
        Call<ResponseUserLibrary> call = JCSIPApi.getJcsipEndpoints().fetchUserLibrary(0, 100);
        // Stored before enqueue so onDestroy can cancel it.
        mMagazinesCall = call;
        call.enqueue(
            new Callback<ResponseUserLibrary>() {
                @Override
                public void onResponse(Call<ResponseUserLibrary> call, Response<ResponseUserLibrary> response) {
                    // An invalid response or null data leaves allServerMagazines null; every path,
                    // failure included, still runs the task so the page gets filled.
                    if (HttpValidator.validateResponse(response)) {
                        if (response.body().data != null) {
                            List<Magazine> magazines = new ArrayList<>();
                            for (MagazineMetadata m : response.body().data) {
                                magazines.add(new Magazine(m));
                            }
                            allServerMagazines = magazines;
                        }
                    }
                    getOnThisDeviceMagazines();
                }

                @Override
                public void onFailure(Call<ResponseUserLibrary> call, Throwable t) {
                    getOnThisDeviceMagazines();
                }
            }
        );
    }

    private void getOnThisDeviceMagazines() {
        // Runs the task with the current server list and the selected page; its result comes back
        // through updateMagazines or updateOnThisDeviceMagazines.
        new LoadMyLibraryMagazinesTask(allServerMagazines, selectedTab)
                .addLibraryLoadListener(this)
                .execute();
    }

    @Override
    public void onReTry() {
        // Still offline, isConnectedToInternet shows the dialog again; once connected the dialog
        // is removed and the last click repeated.
        if (isConnectedToInternet()) {
            FragmentUtils.removeByTag(getActivity(), NoConnectionDialog.TAG, true);
            if (mClickedView != null) {
                onClick(mClickedView);
            }
        }
    }

    @Override
    public void onDismiss() {
        FragmentUtils.removeByTag(getActivity(), NoConnectionDialog.TAG, true);
    }

    @Override
    public void showNoInternetDialog() {
        NoConnectionDialog noConnectionDialog = NoConnectionDialog.newFragment(this);
        // Any copy already shown is removed before the new one is shown.
        FragmentUtils.removeByTag(getActivity(), NoConnectionDialog.TAG, true);
        FragmentUtils.showDialog(getActivity(), noConnectionDialog, NoConnectionDialog.TAG);
    }

    @Override
    public void onDialogApproved() {
        if (myLibraryAdapter != null) {
            // The user confirmed the deletion: the current page carries it out, then the
            // orientation locked for the prompt is released.
            myLibraryAdapter.getLibraryItem(selectedTab).itemDeleteConfirmed();
        }
        DeviceUtils.restoreOrientation(getActivity());
    }

    @Override
    public void onDialogDismissed() {
        DeviceUtils.restoreOrientation(getActivity());
    }

    @Override
    public void onDialogCanceled() {
        DeviceUtils.restoreOrientation(getActivity());
    }

    @Override
    public void onDeleteMagazineClicked() {
        showDeleteMagazineDialog();
    }

    @Override
    public void showProgress() {
        mProgressViewStub.showProgress();
    }

    @Override
    public void hideProgress() {
        mProgressViewStub.hideProgress();
    }

    private boolean isConnectedToInternet() {
        // Returns the connection state and, when offline, also shows the no-connection dialog.
        boolean isConnected = NetworkUtils.isConnected();
        if (!isConnected) {
            showNoInternetDialog();
        }
        return isConnected;
    }

    private void showDeleteMagazineDialog() {
        // The orientation stays locked while the prompt is shown; onDialogApproved,
        // onDialogDismissed and onDialogCanceled each restore it.
        DeviceUtils.lockOrientation(getActivity());
        if (getActivity() != null) {
            new MessageDialogFragment()
                    .setDialogType(MessageDialogFragment.TYPE_PROMPT)
                    .setDescription(getString(R.string.message_library_cache_lost))
                    .setTitle(getString(R.string.caution))
                    .setOnPromptDialogListener(this)
                    .setOnDismissDialogListener(this)
                    .setFirstButtonText(getResources().getString(R.string.no))
                    .setSecondButtonText(getResources().getString(R.string.yes))
                    .showDialog(getActivity().getSupportFragmentManager());
        }
    }
}
