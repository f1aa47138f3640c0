/*
 * Shows one magazine issue full screen. The static launch helpers pack the issue's id, layout,
 * price, subscription data and store flags into intent extras. onCreate reads them back and hands
 * them to a single MagazineViewerFragment kept under the tag "magazineviewer". The activity then
 * hosts that fragment's toolbar title, download percent, progress, network retry and screenshot
 * requests. While resumed it listens for download-state broadcasts and, after each layout pass,
 * posts a screenshot event on RxBus; onPause and onStop undo these registrations. Back presses and
 * activity results go to an open settings dialog, the viewer, the share fragment or the Facebook
 * callback manager.
 */
package com.jaltetix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.SubscriptionPackage;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxMsg;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.fragment.reader.MagazineViewerFragment;
import com.jaltetix.fragment.reader.PageFragment;
import com.jaltetix.fragment.reader.ShareFragment;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.interfaces.IShowLibrary;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.interfaces.OnToolbarChangeListener;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;
import com.jaltetix.utils.BitmapUtils;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MagazineViewerActivity extends ParentSupportDialogActivity implements IShowLibrary,
        OnReTryConnectionListener, OnToolbarChangeListener, PageFragment.CallBack {

    /**
     * Passed to startActivityForResult when launch is asked for a result.
     */
    public static final int REQUEST_MAGAZINE_VIEWER = 1313;
    /**
     * Static, so every instance shares it. handleIntent overwrites it from the intent,
     * isStoredOnThisDevice and changeMagazineStoreState set it, and onDestroy resets it to false.
     */
    public static boolean storeOnThisDeviceState = false;
    View mContentFrame;
    private Handler mHandler = new Handler();
    /**
     * Starts true and turns false when onCreate stops early in landscape for a single_spread
     * issue, or when showNoConnectionDialog defers its dialog in landscape. While false, onResume
     * registers no receiver and adds no layout listener, because mContentFrame may never have been
     * set.
     */
    private boolean mOnCreateIsComplete = true;
    private String mLayoutType;
    private MagazineViewerFragment magazineViewerFragment;
    private String mMagazineId;
    private String mSubscriptionStatus;
    private double inAppPrice;
    private ArrayList<SubscriptionPackage> iapSubscriptionPackages;
    private boolean storeMagazineXmlState;
    private String paidProductType;
    private ProgressViewStub mProgressViewStub;
    private FacebookCallback<Sharer.Result> mFacebookCallback;
    private CallbackManager mFacebookCallbackManager;

    private TextView tvToolBarTitle;
    private TextView tvPercent;
    private View mToolbarLayout;
    /**
     * Highest download percent seen for this issue. The broadcast receiver shows only values above
     * it, and updatePercentValue can overwrite it.
     */
    private float mDownloadsPercent;

    /**
     * Opens the issue of a list, for a result.
     */
    public static void launch(Context context, Magazine magazine) {
        // Always asks for a result, so the context must be an Activity because of the cast in the
        // full overload.
        launch(context, magazine.getId(), magazine.getLayoutType(), magazine.getInAppPrice(),
                magazine.getSubscriptionStatus(), magazine.getLatestIssueState(),
                magazine.getIapSubscriptionPackages(), true);
    }

    public static void launch(Context context, String magazineId, String layoutType,
                              double price, String subscriptionStatus, int latestIssueState,
                              List<SubscriptionPackage> iapSubscriptionPackages, final boolean withResult) {

        // Delegates with an empty product type, which the full overload leaves out of the intent,
        // and without FLAG_ACTIVITY_FORWARD_RESULT.
        launch(context, magazineId, layoutType, price, subscriptionStatus,
                latestIssueState, iapSubscriptionPackages, "", withResult, false);
    }

    public static void launch(Context context, String magazineId, String layoutType,
                              double price, String subscriptionStatus, int latestIssueState,
                              List<SubscriptionPackage> iapSubscriptionPackages, String productType,
                              final boolean withResult, final boolean flagForward) {

        final Intent intent = new Intent(context, MagazineViewerActivity.class);

        intent.putExtra("MAGAZINE_ID", magazineId);
        intent.putExtra("MAGAZINE_LAYOUT_TYPE", layoutType);
        intent.putExtra("MAGAZINE_INAPP_PRICE", price);
        // The key spelling must match the one handleIntent reads back, character for character.
        intent.putExtra("MAGAZINE_SUBSCTIPTION_STATUS", subscriptionStatus);
        intent.putExtra("MAGAZINE_LATEST_ISSUE_STATE", latestIssueState);
        if (flagForward) {
            // With this flag, the result set here is delivered to the activity that started the
            // caller, rather than to the caller itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }

        if (!TextUtils.isEmpty(productType)) {
            intent.putExtra("product_type", productType);
        }

        // The cast requires the list to be an ArrayList or null; launch(Context, Magazine) passes
        // the magazine's list unchanged.
        intent.putParcelableArrayListExtra(
                "MAGAZINE_IAP_SUBSCRIPTION_PACKAGES", (ArrayList<SubscriptionPackage>) iapSubscriptionPackages);

        // The cast to Activity fails for any other Context, so a plain Context can only use the
        // startActivity branch.
        if (withResult) {
            ((Activity) context).startActivityForResult(intent, REQUEST_MAGAZINE_VIEWER);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Carries only id, layout and the two store flags, so handleIntent falls back to null, 0 or
     * false for price, subscription status, packages and product type.
     */
    public static void launch(Context context, String magazineId, String layoutType,
                              boolean storeOnThisDeviceState, boolean storeMagazineXmlState) {
        final Intent intent = new Intent(context, MagazineViewerActivity.class);
        intent.putExtra("MAGAZINE_ID", magazineId);
        intent.putExtra("MAGAZINE_LAYOUT_TYPE", layoutType);
        intent.putExtra("STORE_ON_THIS_DEVICE", storeOnThisDeviceState);
        intent.putExtra("STORE_MAGAZINE_XML", storeMagazineXmlState);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutType = getIntent().getStringExtra("MAGAZINE_LAYOUT_TYPE");
        // A single_spread issue is read in portrait only. If the screen is still landscape here,
        // the rest of setup is skipped and mOnCreateIsComplete turns false, so onResume does
        // nothing either.
        if (!TextUtils.isEmpty(mLayoutType) && mLayoutType.equals("single_spread")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (DeviceUtils.isLandscape(this)) {
                mOnCreateIsComplete = false;
                return;
            }
        }

        setContentView(R.layout.container_layout);
        mContentFrame = findViewById(R.id.fragment_container);
        FrameLayout frameLayout = findViewById(R.id.layout_root);

        mProgressViewStub = ProgressViewStub.create(frameLayout);

        setupToolbar();
        // handleIntent must run before the "issueID" check below, which overrides MAGAZINE_ID when
        // present, and before the fragment is built from these fields.
        handleIntent();

        String magazineID = getIntent().getStringExtra("issueID");
        if (magazineID != null) {
            mMagazineId = magazineID;
        }
        // A true value from the STORE_ON_THIS_DEVICE extra is kept as is. Otherwise, membership in
        // the set of on-device ids decides the flag.
        if (!storeOnThisDeviceState) {
            storeOnThisDeviceState = isStoredOnThisDevice(mMagazineId);
        }
        displayMagazineViewerFragment();
        initFacebookCallback();
        // Checked after the fragment is found or created, so a reused fragment that is still
        // loading gets its progress overlay back.
        if (magazineViewerFragment.isInProgress()) {
            mProgressViewStub.showProgress();
        }
    }

    private void displayMagazineViewerFragment() {

        final FragmentManager fm = getSupportFragmentManager();
        // A fragment the FragmentManager already holds under this tag is reused. The setters below
        // configure only a newly created one, so a reused fragment keeps its own values.
        magazineViewerFragment = (MagazineViewerFragment) fm.findFragmentByTag("magazineviewer");
        if (magazineViewerFragment == null) {
            magazineViewerFragment = new MagazineViewerFragment()
                    .setMagazineId(mMagazineId)
                    .setInAppPrice(inAppPrice)
                    .setSubscriptionStatus(mSubscriptionStatus)
                    .setIapSubscriptionPackages(iapSubscriptionPackages)
                    .setStoreMagazineXmlState(storeMagazineXmlState);

            // commitAllowingStateLoss lets the transaction run even after state has been saved, at
            // the cost of losing it if the activity is then restored.
            fm.beginTransaction()
                    .replace(R.id.fragment_container, magazineViewerFragment, "magazineviewer")
                    .commitAllowingStateLoss();
        }
    }

    private void handleIntent() {
        final Intent intent = getIntent();
        // Missing extras come back as null, 0 or false. The store flag written to the static field
        // replaces any value left by another instance.
        mMagazineId = intent.getStringExtra("MAGAZINE_ID");
        paidProductType = intent.getStringExtra("product_type");
        inAppPrice = intent.getDoubleExtra("MAGAZINE_INAPP_PRICE", 0d);
        mSubscriptionStatus = intent.getStringExtra("MAGAZINE_SUBSCTIPTION_STATUS");
        iapSubscriptionPackages = intent.getParcelableArrayListExtra("MAGAZINE_IAP_SUBSCRIPTION_PACKAGES");
        storeOnThisDeviceState = intent.getBooleanExtra("STORE_ON_THIS_DEVICE", false);
        storeMagazineXmlState = intent.getBooleanExtra("STORE_MAGAZINE_XML", false);
    }

    @Override
    public void onReTry() {
        // The retry runs only when the device is connected and a viewer fragment exists; every
        // other case falls through to the no-connection dialog again.
        if (NetworkUtils.isConnected()) {
            if (DeviceMetricsUtils.isPhone() && !TextUtils.isEmpty(mLayoutType) &&
                    !mLayoutType.equals("single_spread")) {

                // On phones, layouts other than single_spread may rotate again. If the screen is
                // landscape at this point, the retry ends with no request and no dialog.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                if (DeviceUtils.isLandscape(this)) {
                    return;
                }
            }

            if (magazineViewerFragment != null) {
                // Clears the pending-dialog flag that showNoConnectionDialog sets in landscape,
                // then repeats the full magazine request.
                magazineViewerFragment.setNeedRequestForNetworkDialog(false);
                magazineViewerFragment.requestMobileFull();
                return;
            }
        }
        showNoConnectionDialog();
    }

    @Override
    public void showNoConnectionDialog() {
        if (isFinishing()) {
            return;
        }
        // On phones the dialog is shown in portrait only. In landscape the fragment is flagged to
        // ask for it later and mOnCreateIsComplete turns false, which stops onResume from
        // registering anything.
        if (DeviceMetricsUtils.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (DeviceUtils.isLandscape(this)) {
                mOnCreateIsComplete = false;
                magazineViewerFragment.setNeedRequestForNetworkDialog(true);
                return;
            }
        }
        // Any dialog already shown under the same tag is removed first, so repeated failures leave
        // a single dialog on screen.
        FragmentUtils.removeByTag(this, NoConnectionDialog.TAG, true);

        FragmentUtils.showDialog(this, NoConnectionDialog.newFragment(this),
                NoConnectionDialog.TAG);
        mProgressViewStub.hideProgress();
    }

    @Override
    public void onDismiss() {
        // Dismissing the no-connection dialog leaves the viewer for the library.
        navigateToLibrary();
    }

    public Bitmap getFrameView() {
        // Draws the content frame into a bitmap; mContentFrame is set only once onCreate passes
        // the orientation check.
        return BitmapUtils.loadViewBitmap(mContentFrame);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops screenshot posts still pending from updateViewWish, so none fire after the
        // activity is stopped.
        mHandler.removeCallbacksAndMessages(null);
        RxBus.getDefault().unRegisterAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOnCreateIsComplete) {
            final String packageName = getPackageName();
            // Registered on every resume and unregistered in onPause, so broadcasts that arrive
            // while paused are missed.
            IntentFilter filter = new IntentFilter(packageName + ".UPDATE_MAGAZINE_STATE_ACTION");
            registerReceiver(downloadMagazineStateReceiver, filter);
            // A new one-shot layout listener is added on each resume, which gives one screenshot
            // event per resume once layout finishes.
            initDrawViewEvent();
        }
    }

    private void initDrawViewEvent() {
        mContentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself before posting, so it fires only once. API 16
                    // introduced this method name; older devices use the deprecated one below.
                    mContentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mContentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                postScreenshotEvent();

            }
        });
    }

    @Override
    public void updateViewWish(long postTime) {
        // postTime is a delay in milliseconds; onStop clears posts that have not yet run.
        mHandler.postDelayed(this::postScreenshotEvent, postTime);
    }

    @Override
    public void showProgress() {
        mProgressViewStub.showProgress();
    }

    @Override
    public void hideProgress() {
        mProgressViewStub.hideProgress();
    }

    final void postScreenshotEvent() {
        // The event carries a lambda instead of a bitmap, so the frame is drawn only when a
        // subscriber calls it and shows the view as it is at that moment.
        RxBus.getDefault().post(new RxEventsBox.PostUpdateEvent(() -> getFrameView()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // When onResume skipped registration, unregisterReceiver throws
            // IllegalArgumentException; that exception is swallowed here.
            unregisterReceiver(downloadMagazineStateReceiver);
        } catch (Exception ignored) {

        }
    }

    private BroadcastReceiver downloadMagazineStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cancelled download is reported as lack of storage, and no percent is read in that
            // case.
            boolean isCanceled = intent.getBooleanExtra("cancel", false);
            if (isCanceled) {
                new MessageDialogFragment().setDialogType(MessageDialogFragment.TYPE_INFO)
                        .setTitle(getString(R.string.not_enough_storage_header))
                        .setDescription(getString(R.string.not_enough_storage_msg))
                        .showDialog(getSupportFragmentManager());
            } else {
                String magazineId = intent.getExtras().getString("MAGAZINE_ID");
                float magazinePercent = intent.getExtras().getFloat("PERCENT");
                // Broadcasts for other issues are ignored.
                if (magazineViewerFragment != null && !TextUtils.isEmpty(magazineId)
                        && magazineId.equals(mMagazineId)) {
                    // The percent only moves up: with 40 shown, 35 is ignored and 42.5 gives
                    // "42.5%". A value of 100 or more clears the text.
                    if (magazinePercent > mDownloadsPercent) {
                        mDownloadsPercent = magazinePercent;
                        String percents = "";
                        if (mDownloadsPercent < 100) {
                            // Uses the default locale, so the decimal separator may be a comma,
                            // for example "42,5%".
                            percents = String.format(Locale.getDefault(), "%.1f%s", mDownloadsPercent, "%");
                        }
                        if (tvPercent != null) {
                            tvPercent.setText(percents);
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar close icon goes through the same back handling as the system back key.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A leave-comment result is consumed entirely and reaches neither the fragments nor the
        // Facebook manager.
        if (!isHandleLeaveComment(requestCode, resultCode, data)) {
            // Code 10001 and successful subscription results go to the viewer. Anything else,
            // including a cancelled subscription, is offered to the share fragment if one is
            // attached.
            if (requestCode == 10001) {
                magazineViewerFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == SubscribeActivity.REQUEST_SUBSCRIPTION
                    && resultCode == Activity.RESULT_OK) {
                magazineViewerFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                ShareFragment shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag("share");
                if (shareFragment != null) {
                    shareFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            // Every result not consumed as a leave comment is also passed to the Facebook manager.
            if (mFacebookCallbackManager != null) {
                mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private boolean isHandleLeaveComment(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (requestCode == 9878) {
            // page_num selects the page of the loaded magazine and pos_list the active-data item
            // on it; a missing extra gives -1.
            int pageNum = data.getIntExtra("page_num", -1);
            int numInList = data.getIntExtra("pos_list", -1);
            ShoutBoxMsg shoutBoxMsg = data.getParcelableExtra("RESULT");

            Page page = magazineViewerFragment.getMagazineMobileFull().getPages().get(pageNum);
            ActiveDataParent shoutBoxData = page.getActiveData().getList().get(numInList);

            if (shoutBoxData instanceof ShoutBoxData) {
                ((ShoutBoxData) shoutBoxData).updateWithNewMsg(shoutBoxMsg);
            }

            // Returns true for code 9878 even when the item is not a ShoutBoxData, so such a
            // result is still consumed.
            result = true;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        boolean dispatchBackPressToActivity = true;
        // An open dialog lives as the "dialog_content" child of a fragment tagged "settings".
        final Fragment dialogHolderFragment = getSupportFragmentManager().findFragmentByTag("settings");
        Fragment dialogFragment = null;
        if (dialogHolderFragment != null) {
            dialogFragment = dialogHolderFragment.getChildFragmentManager()
                    .findFragmentByTag("dialog_content");
        }

        if (dialogFragment != null) {
            if (dialogFragment instanceof IActivityCallbacks) {
                // The dialog's onBackPressed decides: true lets the activity close the dialog,
                // false keeps it open. A dialog without IActivityCallbacks is always closed.
                dispatchBackPressToActivity = ((IActivityCallbacks) dialogFragment).onBackPressed();
            }
            if (dispatchBackPressToActivity) {
                removeDialogFragment();
            }
        } else {
            // Reports the paid product type to the caller as RESULT_OK before super.onBackPressed
            // may finish the activity.
            if (!TextUtils.isEmpty(paidProductType)) {
                Intent intent = new Intent();
                intent.putExtra("product_type", paidProductType);
                setResult(RESULT_OK, intent);
            }

            final Fragment fragment = getVisibleFragment();
            // Leaving a page of an issue not kept on the device drops the waiting magazine and
            // tears down the application-level Glide request manager.
            if ((fragment instanceof PageFragment) && !storeOnThisDeviceState) {
                MagazineResourceManager.getInstance().removeWaitingMagazine();
                Glide.with(JaltetixApplication.getContext()).onDestroy();
            }

            super.onBackPressed();

            // After the back step, the title is set again for whichever fragment is now visible.
            final Fragment lastVisibleFragment = getVisibleFragment();
            if (lastVisibleFragment instanceof MagazineViewerFragment
                    || lastVisibleFragment instanceof PageFragment) {
                magazineViewerFragment.showMagazineViewerTitle();
            } else if (lastVisibleFragment instanceof ShareFragment) {
                ((ShareFragment) lastVisibleFragment).showShareTitle();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Resets the shared static flag so the next viewer starts from its own intent and
        // on-device check.
        storeOnThisDeviceState = false;
        super.onDestroy();
    }

    public Fragment getVisibleFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        Fragment visibleFragment = null;
        if (fragments != null) {
            // The last visible fragment in the manager's list is returned, not the first.
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    visibleFragment = fragment;
                }
            }
        }
        return visibleFragment;
    }

    private void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        tvToolBarTitle = findViewById(R.id.tv_title);
        tvToolBarTitle.setTextColor(Color.WHITE);

        mToolbarLayout = findViewById(R.id.toolbar_wrapper);
        tvPercent = findViewById(R.id.tv_percent);
        // The percent view starts visible. onPercentVisibilityChanged switches it between VISIBLE
        // and INVISIBLE, so it keeps its space in the toolbar.
        tvPercent.setVisibility(View.VISIBLE);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    }

    public void changeMagazineStoreState() {
        // Marks the issue as kept, so a back press from a page no longer drops the waiting
        // magazine.
        storeMagazineXmlState = true;
        storeOnThisDeviceState = true;
    }

    private boolean isStoredOnThisDevice(String magazineId) {
        Set<String> onThisDeviceIdList = MagazineResInfo.getInstance().getOnThisDeviceIds();
        // Writes the static flag as well as returning it.
        storeOnThisDeviceState = onThisDeviceIdList.contains(magazineId);
        return storeOnThisDeviceState;
    }

    @Override
    public void onTitleChanged(String title) {
        tvToolBarTitle.setText(title);
    }

    @Override
    public void onPercentVisibilityChanged(boolean isVisible) {
        tvPercent.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void updatePercentValue(int percents) {
        // Replaces the threshold the receiver compares against, which can lower it: after 0 is set
        // here, a broadcast of 10 is shown.
        mDownloadsPercent = percents;
    }

    @Override
    public View getToolbarLayout() {
        return mToolbarLayout;
    }

    @Override
    public void navigateToLibrary() {
        Intent intent = new Intent(this, FragmentChangeActivity.class);
        intent.putExtra("request_show_library", true);
        // CLEAR_TOP finishes the activities above an existing FragmentChangeActivity in the task,
        // and this activity finishes as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initFacebookCallback() {
        mFacebookCallbackManager = CallbackManager.Factory.create();
        // Each outcome hides the progress overlay; only an error also shows a toast with the
        // exception message.
        mFacebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                mProgressViewStub.hideProgress();
            }

            @Override
            public void onCancel() {
                mProgressViewStub.hideProgress();
            }

            @Override
            public void onError(FacebookException error) {
                mProgressViewStub.hideProgress();
                Toast.makeText(MagazineViewerActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Nullable
    public CallbackManager getFacebookCallbackManager() {
        return mFacebookCallbackManager;
    }

    @Nullable
    public FacebookCallback<Sharer.Result> getFacebookCallback() {
        return mFacebookCallback;
    }
}
