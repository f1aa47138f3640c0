/*
 * Hosts the main screen: a sliding-menu activity that picks the main content fragment from
 * resource flags and device type, adds a navigation menu behind it, and routes toolbar, back-key,
 * options-menu and activity-result events to the fragments tagged "content", "settings" and
 * "navigation_menu". A first-launch prompt can start restoring in-app purchases, which runs
 * billing setup, then an inventory query, then a restore through an existing user or a newly
 * created guest account. While resumed it watches layout changes of the content frame and
 * publishes screenshots of that frame on the RxBus. Push notifications are routed through a
 * manager registered with the Firebase service on create and resume and released on destroy.
 */
package com.jaltetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.asynctask.ClearDiskCacheTask;
import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.customview.SlidingMenu;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.fragment.IssuesFragment;
import com.jaltetix.fragment.IssuesTabFragment;
import com.jaltetix.fragment.MultiSetFragment;
import com.jaltetix.fragment.NavigationMenuFragment;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.featured.FeaturedCoverFragment;
import com.jaltetix.fragment.featured.tablet.FeaturedCoverTabFragment;
import com.jaltetix.fragment.mylibrary.MyLibraryFragment;
import com.jaltetix.fragment.settings.MagazinesPasswordFragment;
import com.jaltetix.fragment.settings.utils.AccountLogin;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.IMagazinePrivacyCheckListener;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.interfaces.IShowLibrary;
import com.jaltetix.interfaces.OnToolbarListener;
import com.jaltetix.interfaces.OnToolbarTitleListener;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.JAppSettings;
import com.jaltetix.manager.PurchaseManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.notifications.NotificationManager;
import com.jaltetix.notifications.NotificationResultReceiver;
import com.jaltetix.notifications.NotificationSettingsManager;
import com.jaltetix.notifications.firebase.FirebaseMessagingService;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;
import com.jaltetix.rx.RxGlobalListener;
import com.jaltetix.utils.BitmapUtils;
import com.jaltetix.utils.DrawableUtils;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.billing.IabHelper;
import com.jaltetix.utils.billing.IabResult;
import com.jaltetix.utils.billing.Inventory;
import com.jaltetix.utils.billing.Purchase;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import retrofit2.Call;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import twitter4j.util.function.Consumer;

public class FragmentChangeActivity extends SlidingFragmentActivity implements
        OnToolbarTitleListener, OnToolbarListener, IMagazinePrivacyCheckListener, IShowLibrary {

    /**
     * Current main fragment, tagged "content"; it is replaced by switchContent but not by
     * navigateToLibrary.
     */
    private Fragment mContent;
    private Toolbar toolBar;
    private TextView tvToolBarTitle;
    @Inject
    public JAppSettings mJAppSettings;
    private IabHelper mIabHelper;
    /**
     * Title shown when a caller passes null; it is taken from the first non-null title passed to
     * onToolbarTitleChanged.
     */
    private String mInitialToolbarName;
    private RemoteApiManager mRemoteApiManager;
    private TextView mStorageInfo;
    private String mAppName;
    private boolean isCustomApp;
    private boolean isMultiSet;
    private List<Call> mCallList;
    private NotificationResultReceiver mNotificationResultReceiver;
    private NotificationManager mNotificationManager;
    private ProgressViewStub mProgressViewStub;
    private View mContentFrame;
    private Subscription mSubscription;
    /**
     * True until the first debounced layout event after initDrawViewEvent, which is when the
     * ReceiverEvent handler is registered; reset on every re-init so the handler is registered
     * again after onStop unregisters everything.
     */
    private boolean isFirstCall = true;
    @Nullable
    private AccountLogin mAccountLogin;

    /**
     * Lets the notification receiver show and hide the progress overlay while it loads magazine
     * data; it relies on mProgressViewStub, which onCreate creates before any receiver uses this
     * callback.
     */
    NotificationResultReceiver.CallBack mCallBack = new NotificationResultReceiver.CallBack() {
        @Override
        public void showLoading() {
            mProgressViewStub.showProgress();
        }

        @Override
        public void hideLoading() {
            mProgressViewStub.hideProgress();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built without an action bar
        // and the toolbar can be installed as the support action bar.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep free rotation, which is why onDestroy checks
        // isChangingConfigurations.
        if (!DeviceMetricsUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.content_frame);
        setBehindContentView(R.layout.menu_frame);
        final RelativeLayout frame = findViewById(R.id.layout_root);
        mProgressViewStub = ProgressViewStub.create(frame);
        mContentFrame = findViewById(R.id.content_frame);
        // Injection must run before onResume reads mJAppSettings.
        JaltetixApplication.getAppComponent().inject(this);
        isCustomApp = getResources().getBoolean(R.bool.custom_app);
        isMultiSet = getResources().getBoolean(R.bool.is_multiset);
        mAppName = getString(R.string.app_name);
        setupToolbar();
        new ClearDiskCacheTask().execute();
        // Guarded so that a receiver already present is reused rather than replaced.
        if (mNotificationResultReceiver == null) {
            mNotificationResultReceiver = new NotificationResultReceiver(this);
            mNotificationResultReceiver.setCallBack(mCallBack);
        }
        // A magazine id in the launch intent is handed to the receiver before getMagazineMetaData
        // runs further down, so the issue is opened once the content is set up.
        Intent intent = getIntent();
        if (intent != null) {
            String magazineID = intent.getStringExtra("issueID");
            if (!TextUtils.isEmpty(magazineID)) {
                mNotificationResultReceiver.setMagazineID(magazineID);
            }
        }
        // check if the mContent is not yet created
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored these fragments, so they
            // are looked up by tag instead of creating duplicates.
            mContent = FragmentUtils.findByTag(this, "content");
            mDialogFragment = FragmentUtils.findByTag(this, "settings");
        }
        if (mContent == null) {
            // Choice of first screen: custom app with multiset gives MultiSetFragment, custom app
            // on a tablet gives IssuesTabFragment, custom app on a phone gives IssuesFragment;
            // otherwise tablets get FeaturedCoverTabFragment and phones FeaturedCoverFragment.
            if (isCustomApp) {
                if (isMultiSet) {
                    mContent = MultiSetFragment.newFragment();
                } else if (DeviceMetricsUtils.isTablet()) {
                    mContent = IssuesTabFragment.newFragment();
                } else {
                    mContent = IssuesFragment.newFragment();
                }
            } else if (DeviceMetricsUtils.isTablet()) {
                mContent = FeaturedCoverTabFragment.newFragment();
            } else {
                mContent = new FeaturedCoverFragment();
            }
            FragmentUtils.add(this, R.id.content_frame, mContent, "content");
            if(mDialogFragment!=null)
            FragmentUtils.replace(this,R.id.dialog_frame,mDialogFragment);
            // Runs only on a fresh start, not after recreation, so a restored activity does not
            // reload the magazine from the launch intent.
            mNotificationResultReceiver.getMagazineMetaData();
        }
        // add the navigation menu behind the content
        if (FragmentUtils.findByTag(this, "navigation_menu") == null) {
            FragmentUtils.add(this, R.id.menu_frame,
                    NavigationMenuFragment.newFragment(), "navigation_menu");
        }
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // Each time the menu slides open its list is refreshed, so state changes made while it was
        // hidden show up.
        getSlidingMenu().setOnOpenListener(() -> updateNavigationMenu());

        // Bought issues and subscriptions are fetched for both signed-in users and guest accounts.
        if (SharedPreferenceUtils.isUserLoggedIn() || SharedPreferenceUtils.isExistsGuestUser()) {
            AccountLogin accountLogin = AccountLogin.getInstance();
            accountLogin.getBoughtIssues();
            accountLogin.getSubscriptions();
        }
        initNotificationManager();
    }

    /**
     * Does nothing when the navigation menu fragment is not attached.
     */
    final void updateNavigationMenu() {
        NavigationMenuFragment fr = (NavigationMenuFragment) FragmentUtils
                .findByTag(this, "navigation_menu");
        if (fr != null) {
            fr.updateMenuList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every RxBus handler this activity registered, including the ReceiverEvent handler
        // from onViewLayoutChanged; onResume re-creates the tracking and with it that handler.
        RxBus.getDefault().unRegisterAll(this);
        mSubscription.unsubscribe();
    }


    /**
     * Return screenShot of Content frame of application
     *
     * @return Bitmap screenShot of Content Frame
     */
    public Bitmap getFrameView() {
        // Draws the content frame, not the whole window, so the toolbar and sliding menu are left
        // out of the image.
        return BitmapUtils.loadViewBitmap(mContentFrame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompt the user to restore purchases only if:
        //restore purchase is available AND
        //it is first time launch of app AND
        //the app id is not "1"
        if (mJAppSettings.isRestoreAvailable() && SharedPreferenceUtils.isFirstTimeLaunchedAndSetFalse()
                && !getString(R.string.app_id).equals("1")) {
            if (NetworkUtils.isConnected()) {
                // The unique tag lets the else branch below find this dialog again after
                // recreation and reattach restorePurchases to it, since the lambda is not kept
                // across recreation.
                new MessageDialogFragment()
                        .setDialogType(MessageDialogFragment.TYPE_PROMPT)
                        .setTitle(getResources().getString(R.string.caution))
                        .setDescription(getResources().getString(R.string.restore_confirmation_message))
                        .setUniqueTag(getClass().getCanonicalName())
                        .setOnPromptDialogListener(this::restorePurchases)
                        .setFirstButtonText(getResources().getString(R.string.close))
                        .setSecondButtonText(getResources().getString(R.string.restore))
                        .showDialog(getSupportFragmentManager());
            }
        } else {
            MessageDialogFragment.refreshMessageDialogFragmentListener(this, this::restorePurchases,
                    getClass().getCanonicalName());
        }
        // A "settings" dialog holder restored after recreation must keep the menu locked, matching
        // what addDialogFragment does when it first shows one.
        if(getSupportFragmentManager().findFragmentByTag("settings")!=null && getSlidingMenu()!=null) {
            getSlidingMenu().setSlidingEnabled(false);
        }
        // The null check inside initNotificationManager makes this second call a no-op when
        // onCreate already created the manager.
        initNotificationManager();
        // A pause that did not stop the activity left the layout tracking running.
        if (mSubscription == null || mSubscription.isUnsubscribed()) {
            initDrawViewEvent();
        }
    }

    private void initDrawViewEvent() {
        isFirstCall = true;
        // debounce(200 ms) turns a burst of layout passes into one event emitted 200 ms after the
        // last pass, so one screenshot event is posted per settled layout rather than per pass.
        mSubscription = RxGlobalListener.createFrom(mContentFrame).debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
               .subscribe(new Action1<Object>() {
                   @Override
                   public void call(Object o) {
                       // The emitted item is cast to a layout listener but the argument is not
                       // used by onViewLayoutChanged.
                       onViewLayoutChanged((ViewTreeObserver.OnGlobalLayoutListener) o);
                   }
               });
    }

    final void onViewLayoutChanged(ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        // The event carries a getter rather than a bitmap, so the screenshot is only drawn if a
        // subscriber asks for it.
        RxBus.getDefault().post(new RxEventsBox.PostUpdateEvent(new RxEventsBox.PostUpdateEvent.IGetter() {
            @Override
            public Bitmap getScreenShot() {
                return getFrameView();
            }
        }));
        // Registration happens once per subscription; without the flag every debounced layout
        // would add another ReceiverEvent handler and each request would be answered several
        // times.
        if (isFirstCall) {
            isFirstCall = false;
            RxBus.getDefault().register(RxEventsBox.ReceiverEvent.class,
                    new Action1<RxEventsBox.ReceiverEvent>() {
                        @Override
                        public void call(RxEventsBox.ReceiverEvent event) {
                            event.mGetter.setScreenShot(getFrameView());
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Pending network calls are cancelled so their callbacks do not reach a destroyed
        // activity.
        if (mCallList != null) {
            for (Call call : mCallList) {
                call.cancel();
            }
        }
        removeNotificationManager();
        if (mNotificationResultReceiver != null) {
            mNotificationResultReceiver.destroy();
            mNotificationResultReceiver = null;
        }
        // A rotation destroys and recreates the activity, so the content loader is only stopped
        // when the activity is really finishing.
        if (!isChangingConfigurations()) {
            ContentLoader.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result whose "item_already_owned" extra equals 101 triggers a purchase
        // restore: a full billing setup if none has run yet, otherwise just a fresh inventory
        // query on the existing helper.
        if (resultCode == Activity.RESULT_OK && data != null &&
                101 == data.getIntExtra("item_already_owned", 0)) {
            if (mIabHelper == null) {
                restorePurchases();
            } else {
                queryInventoryAsync();
            }
        } else {
            boolean consumed = false;
            // A "settings" dialog holder takes priority; the content fragment only sees the result
            // when no dialog holder exists.
            Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("settings");
            Fragment contentFragment = getSupportFragmentManager().findFragmentByTag("content");
            if (settingsFragment != null && settingsFragment instanceof IActivityCallbacks) {
                consumed = ((IActivityCallbacks) settingsFragment).onDelegateActivityResult(requestCode, resultCode, data);

            } else {
                if (contentFragment != null && contentFragment instanceof IActivityCallbacks) {
                    // The content fragment gets viewer and subscription results, and every result
                    // when it is the library; anything it does not consume falls through to super
                    // so nested fragments can still receive it.
                    if (requestCode == MagazineViewerActivity.REQUEST_MAGAZINE_VIEWER
                            || requestCode == SubscribeActivity.REQUEST_SUBSCRIPTION || contentFragment instanceof MyLibraryFragment) {
                        consumed = ((IActivityCallbacks) contentFragment).onDelegateActivityResult(
                                requestCode, resultCode, data);
                    }

                }
            }
            if (!consumed) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checked first so a notification that opens the library switches screens before any
        // magazine id in the same intent is loaded.
        if (intent.getBooleanExtra("request_show_library", false)) {
            navigateToLibrary();
        }
        final String magazineID = intent.getStringExtra("issueID");
        if (!TextUtils.isEmpty(magazineID)) {
            // The receiver may have been released in onDestroy, so it is recreated on demand with
            // the same loading callback.
            if (mNotificationResultReceiver == null) {
                mNotificationResultReceiver = new NotificationResultReceiver(this);
                mNotificationResultReceiver.setCallBack(mCallBack);
            }
            mNotificationResultReceiver.getMagazineMetaData(magazineID);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_explore, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With one entry left, the pop returns to the root screen, so the hamburger icon
                // and default title are restored first; with an empty back stack the home button
                // opens or closes the sliding menu instead.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    checkAndSetHamburgerForIndex(1);
                    FragmentUtils.pop(this);
                } else {
                    toggle();
                }
                break;

            case R.id.menu_search:
                startSearchActivity();
                break;
            default:
                isConsumed = false;
        }
        return isConsumed;
    }

    /**
     * Resets the toolbar only when the back stack holds exactly equalIndex entries, e.g. with 1
     * entry a pop leaves the root screen showing, so it gets the hamburger and the initial title.
     */
    private void checkAndSetHamburgerForIndex(int equalIndex) {
        if (getSupportFragmentManager().getBackStackEntryCount() == equalIndex) {
            setToolbarIcon(R.drawable.ic_hamburger);
            onToolbarTitleChanged(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before the branches below, so the toolbar is reset even when a dialog handles the
        // back press.
        checkAndSetHamburgerForIndex(1);
        boolean backPressEnabled = true;
        Fragment dialogHolderFragment = getSupportFragmentManager().findFragmentByTag("settings");
        Fragment childContentFragment = null;
        if (dialogHolderFragment != null) {
            childContentFragment = dialogHolderFragment.getChildFragmentManager().findFragmentByTag("dialog_content");
        }
        // A page inside the dialog holder can veto closing by returning false from onBackPressed;
        // a holder with no such page is closed directly.
        if (childContentFragment != null) {
            if (childContentFragment instanceof IActivityCallbacks) {
                backPressEnabled = ((IActivityCallbacks) childContentFragment).onBackPressed();
            }

            if (backPressEnabled) {
                removeDialogFragment();
            }
        } else if (dialogHolderFragment != null) {
            removeDialogFragment();
        } else {
            // At the root, the task is sent to the background rather than finishing the activity,
            // so returning to the app keeps the current screen.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onToolbarTitleChanged(String title) {
        // Only the first non-null title sticks, e.g. first call with "Featured" stores it, and a
        // later call with null shows "Featured" again.
        if (mInitialToolbarName == null) {
            mInitialToolbarName = title;
        }
        // In multiset builds the app name always wins over any title passed in.
        if (isMultiSet) {
            title = mAppName;
        }
        tvToolBarTitle.setText(title == null ? mInitialToolbarName : title);
    }

    @Override
    public void onToolbarVisibilityChanged(boolean isVisible) {
        toolBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onToolbarSizeChanged(int width) {
        // Replaces the layout params with new RelativeLayout params, so any rules the toolbar had
        // in its layout are dropped; setDefaultSize restores full width the same way.
        toolBar.setLayoutParams(new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setDefaultSize() {
        toolBar.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setToolbarRightText(String text) {
        // Null and empty text both hide the storage label so it takes no space in the toolbar.
        if (!TextUtils.isEmpty(text)) {
            mStorageInfo.setVisibility(View.VISIBLE);
            mStorageInfo.setText(text);
        } else {
            mStorageInfo.setVisibility(View.GONE);
            mStorageInfo.setText(null);
        }
    }

    private void setupToolbar() {
        toolBar = findViewById(R.id.toolbar);
        mStorageInfo = toolBar.findViewById(R.id.toolbar_storage_info);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(DrawableUtils.getDrawable(this,
                R.drawable.ic_hamburger));
        tvToolBarTitle = findViewById(R.id.toolbar_title);
        // The title is cleared because the toolbar shows its own title view, tvToolBarTitle,
        // instead.
        getSupportActionBar().setTitle(null);
    }

    /**
     * Pops the whole back stack before replacing, so the new screen becomes the root; the menu is
     * then closed and the hamburger restored because no back entry remains.
     */
    public void switchContent(Fragment fragment, @IdRes int container, String fragmentTagName) {
        mContent = fragment;
        tvToolBarTitle.setText(null);
        FragmentUtils.popAll(this);
        FragmentUtils.replace(this, container, fragment, fragmentTagName);
        getSlidingMenu().showContent();
        setToolbarIcon(R.drawable.ic_hamburger);
    }

    @Override
    public void showDialog(DialogFragment fragment) {
        super.showDialog(fragment);
        // The menu is closed without animation so the dialog appears over the content.
        getSlidingMenu().showContent(false);
    }

    @Override
    public void addDialogFragment(Fragment fragment, int direction, boolean isAddToBackStack) {
        super.addDialogFragment(fragment, direction, isAddToBackStack);
        if(getSlidingMenu()!=null) {
            getSlidingMenu().showContent(false);
            // Sliding stays disabled while the dialog holder is shown; removeDialogFragment
            // re-enables it, and onResume disables it again after recreation.
            getSlidingMenu().setSlidingEnabled(false);
        }
    }

    @Override
    public void removeDialogFragment() {
        super.removeDialogFragment();
        if(getSlidingMenu()!=null) {
            getSlidingMenu().setSlidingEnabled(true);
        }
    }

    /**
     * Only show the content view instead of Menu View
     */
    @Override
    public void showContent() {
        // false closes the menu without animation.
        getSlidingMenu().showContent(false);
    }

    public void setToolbarIcon(@DrawableRes int drawableId) {
        toolBar.setNavigationIcon(DrawableUtils.getDrawable(this,
                drawableId));
    }

    /**
     * Throws when the base64 string resource is empty, so a build without it fails on the first
     * restore attempt instead of failing later in billing setup.
     */
    final void restorePurchases() {
        String base64 = getString(R.string.base64);
        if (TextUtils.isEmpty(base64)) {
            throw new IllegalArgumentException("Provide valid base64 in R.string.base64 string resource");
        }
        // The helper is kept in a field; onActivityResult uses it being non-null to skip setup and
        // go straight to an inventory query.
        mIabHelper = JaltetixApplication.getAppComponent().getIabHelper();
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                onSetupFinished(result);
            }
        });
    }

    final void onSetupFinished(IabResult result) {
        LogUtils.i("Iab: Setup finished.");
        // The mIabHelper check means no inventory query is started unless a helper was stored by
        // restorePurchases.
        if (!result.isSuccess()) {
            LogUtils.e("Iab: Problem setting up in-app billing: " + result);
        } else if (mIabHelper != null) {
            LogUtils.i("Iab: Setup successful. Querying inventory.");
            queryInventoryAsync();
        }
    }

    private void queryInventoryAsync() {
        try {
            // Only one asynchronous billing operation can run at a time; a request made while one
            // is running is logged and dropped.
            mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    onInventoryQueried(result, inventory);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtils.e(e.getMessage());
        }
    }

    final void onInventoryQueried(IabResult result, Inventory inventory) {
        LogUtils.i("Iab: Query inventory finished.");
        // Results arriving when no helper is held are ignored.
        if (mIabHelper != null) {
            if (result.isFailure()) {
                LogUtils.e("Iab: Failed to query inventory: " + result);
            } else {
                LogUtils.i("Iab: Query inventory was successful.");
                // Without a connection the first-launch flag is set back to true, so the restore
                // prompt is offered again on a later onResume.
                if (!NetworkUtils.isConnected()) {
                    SharedPreferenceUtils.putIsFirstTimeLaunched(true);
                    LogUtils.e("#841788: Unable to restore purchases on application first start - no internet connection");
                } else {
                    if (mRemoteApiManager == null) {
                        mRemoteApiManager = new RemoteApiManager();
                    }
                    final List<Purchase> purchases = inventory.getAllPurchases();
                    if (purchases != null && !purchases.isEmpty()) {
                        mCallList = new ArrayList<>(2);
                        // An existing user restores directly. Without one, a guest account is
                        // created first when no guest data is stored; when guest data already
                        // exists it is marked as the active guest and the restore runs on it.
                        if (SharedPreferenceUtils.isExistsUser()) {
                            PurchaseManager.getInstance().restorePurchase(purchases, this);
                        } else {
                            if (!SharedPreferenceUtils.isExistsGuestUserData()) {
                                createGuestAccount(purchases);
                            } else {
                                SharedPreferenceUtils.putExistsGuestUser(true);
                                PurchaseManager.getInstance().restorePurchase(purchases, this);
                            }
                        }
                    } else {
                        // An empty or missing purchase list only logs and leaves everything
                        // unchanged.
                        LogUtils.i("#841780: User tried restoring purchases, but owns no SKU.");
                    }
                }
            }
        }
    }

    /**
     * The restore runs only when guest registration reports success; on failure the purchases are
     * not restored and nothing else happens.
     */
    private void createGuestAccount(final List<Purchase> purchases) {
        GuestManager.getInstance().createGuestAccount(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isRegistered) {
                if (isRegistered) {
                    PurchaseManager.getInstance().restorePurchase(purchases, FragmentChangeActivity.this);
                }
            }
        });
    }

    @Override
    public void checkMagazinePrivacy(IPrivateMagazineResultListener listener, String magID) {
        // A magazine opened before passes at once without a prompt.
        if (SharedPreferenceUtils.wasMagazineAccessed(magID)) {
            listener.onPrivateMagazinePasswordCheckSuccess();
        } else {
            // The "settings" tag holds the dialog holder, not the password page itself.
            Fragment settingsFragment = FragmentUtils.findByTag(this, "settings");
            // When a dialog holder is already shown no password page is opened, and the listener
            // is not called in this branch.
            if (settingsFragment == null) {
                MagazinesPasswordFragment magazinesPasswordFragment = MagazinesPasswordFragment.newFragment(listener, magID);
                addDialogFragment(magazinesPasswordFragment, 0, true);
            }
        }
    }

    @Override
    public void navigateToLibrary() {
        // If the content is not a library screen a new one replaces it; if it is one but hidden,
        // the same instance is put back; in every case it then refreshes and the menu marks the
        // library entry.
        Fragment fr = FragmentUtils.findByTag(this, "content");
        if (!(fr instanceof MyLibraryFragment)) {
            fr = MyLibraryFragment.newFragment();
            FragmentUtils.replace(this, R.id.content_frame, fr, "content");

        } else if (!fr.isVisible()) {
            FragmentUtils.replace(this, R.id.content_frame, fr, "content");
        }
        if (fr instanceof MyLibraryFragment) {
            ((MyLibraryFragment) fr).refreshLibrary();
        }
        NavigationMenuFragment navMenuFr = (NavigationMenuFragment)
                FragmentUtils.findByTag(this, "navigation_menu");
        if (navMenuFr != null) {
            navMenuFr.setSelectedMenuPositionLibrary();
        }
    }

    protected void initNotificationManager() {
        boolean enableNotifications = getResources().getBoolean(R.bool.enable_notifications);
        // Only one manager is created while notifications are enabled. It becomes the Firebase
        // listener until removeNotificationManager clears it; the push token goes to the server.
        if (enableNotifications && mNotificationManager == null) {

            mNotificationManager = new NotificationManager(this);
            FirebaseMessagingService.setOnNotificationReceivedListener(mNotificationManager);
            NotificationSettingsManager.getInstance().sendToken(true);

        }
    }

    /**
     * The Firebase listener is only removed when this activity created a manager, so a listener
     * set by another instance is left in place.
     */
    protected void removeNotificationManager() {
        if (mNotificationManager != null) {
            mNotificationManager.destroy();
            mNotificationManager = null;
            FirebaseMessagingService.removeNotificationReceiveListener();
        }
    }
}
