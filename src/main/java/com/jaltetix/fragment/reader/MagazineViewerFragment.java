/*
 * Shows one magazine issue as a swipeable pager of page fragments, with a circular menu (grid,
 * download, share) and a page-number label that fades in and out. The host fills in the issue id,
 * price, subscription status, packages and store flag through the chained setters;
 * onActivityCreated then calls initMagazineData, which reuses retained data or fetches it with
 * Retrofit, and falls back to the copy stored on the device when the fetch cannot run or fails.
 * setupMagazineMobileFull binds an IndexAdapter and a PageFragmentAdapter to the pager, and page
 * changes drive the page-number animation. The static
 * MagazineViewerActivity.storeOnThisDeviceState is shared with the activity and saved in instance
 * state, while toolbar, progress and dialog work is delegated to the host through the listeners
 * taken in onAttach.
 */
package com.jaltetix.fragment.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetix.R;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.adapter.PageFragmentAdapter;
import com.jaltetix.asynctask.StoreResOnThisDeviceTask;
import com.jaltetix.asynctask.StoreXmlOnThisDeviceTask;
import com.jaltetix.contentLoader.ContentLoader;
import com.jaltetix.customview.DeactivatableViewPager;
import com.jaltetix.customview.circular_menu.CircularMenu;
import com.jaltetix.customview.circular_menu.CircularMenuItem;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.SubscriptionPackage;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.dataparser.JaltetixXmlWrapper;
import com.jaltetix.fragment.ThumbnailGridViewerFragment;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.interfaces.BackPressedListener;
import com.jaltetix.interfaces.DialogFragmentListener;
import com.jaltetix.interfaces.OnToolbarChangeListener;
import com.jaltetix.interfaces.PageFragmentCallBack;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineFull;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.DrawableUtils;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.HttpValidator;
import com.jaltetix.utils.MagazineUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagazineViewerFragment extends Fragment implements PageFragmentCallBack,
        MessageDialogFragment.OnPromptDialogListener {

    /**
     * Bundle key under which the static stored-on-device flag is saved and restored across
     * recreation.
     */
    public static final String KEY_STORE_STATE = "key_store_state";
    /**
     * keep 3 pages left and 3 pages right of the current page.
     */
    public static final int PAGER_OFF_SCREEN_LIMIT = 3;
    TextView mPageNumberTextView;
    CircularMenu magazineMenu;
    /**
     * Duration of the slide used to show or hide the toolbar and menu when isDuration is true.
     */
    private final int TITLE_MENU_DURATION_MILLI = 400;
    private final int PAGE_NUMBER_DURATION_MILLI = 300;
    /**
     * Used as the start delay of the fade-in animator, so the label begins to appear 300 ms after
     * the fade-in starts.
     */
    private final int PAGE_NUMBER_DISPLAY_TIME_MILLI = 300;
    /**
     * Handler on the looper of the thread that builds the fragment; every callback posted to it is
     * dropped in onDestroy.
     */
    private final Handler mHandler = new Handler();
    private String magazineId;
    private Magazine magazine;
    private CircularMenuItem shareMenu;
    private MagazineMobileFull mMagazineMobileFull;
    private PageFragmentAdapter adapter;
    private IndexAdapter mIndexAdapter;
    /**
     * Distance the menu slides down when hidden: three menu paddings plus the menu radius, e.g.
     * padding 10 and radius 30 give 60 pixels.
     */
    private float initialMenuY;
    private int actionBarHeight;
    /**
     * Set ids read from resources; an issue whose set id appears here is treated as croppable.
     */
    private String[] mCroppableMagazineSetIds;
    private double inAppPrice;
    private String mSubscriptionStatus;
    private ArrayList<SubscriptionPackage> iapSubscriptionPackages;
    /**
     * When true, an issue fetched from the network is also written to the device by
     * storeMagazineXml.
     */
    private boolean storeMagazineXmlState;
    /**
     * Ids of bought issues; reread after the subscription screen returns so the payable check sees
     * new purchases.
     */
    private Set<String> mBoughtMagazineIds;
    /**
     * Tracks whether toolbar and menu are shown; because the instance is retained it survives
     * rotation, and onViewCreated re-hides them at once when it is false.
     */
    private boolean menu_visible = true;
    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Call<ResponseMagazineFull> mMagazineMobileCall;
    private DialogFragmentListener mDialogFragmentCallback;
    private String appId;
    private boolean mIsCropEnabled = false;
    private View layoutRoot;
    private OnToolbarChangeListener mOnToolbarChangeListener;
    /**
     * Zero-based page index chosen in jumpToPage and read only when the prompt is approved.
     */
    private int mJumpedPageNumber;
    private ObjectAnimator mPageNumberIn;
    private ObjectAnimator mPageNumberOut;
    /**
     * When set, requestMobileFull shows the no-connection dialog instead of starting any request
     * or offline fallback.
     */
    private boolean mNeedRequestForNetworkDialog;
    /**
     * Representing pager for register needed wrapped callbacks for {@link DeactivatableViewPager}
     */
    private DeactivatableViewPager pager;
    /**
     * Any change of scroll state closes the circular menu. Selection posts the label update, so it
     * runs after the pager has passed this selection to every listener, including
     * adapter.mPageChangeListener, which is added after this one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            magazineMenu.hideMenuWithAnimation();
        }

        @Override
        public void onPageSelected(int position) {
            mPageNumberTextView.post(new Runnable() {
                @Override
                public void run() {
                    startPageNumberAnimation();
                }
            });
        }
    };
    /**
     * Representing attached magazine activity callback listener
     */
    private PageFragment.CallBack mActivityCallBack;
    /**
     * Fades the page label out; posted 1300 ms after each label update and removed before the
     * next, so only the latest update schedules a fade.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mPageNumberOut.start();
        }
    };
    /**
     * Representing boolean for keeping state of progress state
     */
    private boolean mInProgress;

    /**
     * Empty public constructor the framework needs to re-create the fragment; the host sets its
     * data through the setters instead of arguments.
     */
    public MagazineViewerFragment() {
    }

    /**
     * The host is expected to implement all three interfaces; a field stays null when it does not,
     * and later calls such as showProgress use these fields without checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnToolbarChangeListener) {
            mOnToolbarChangeListener = (OnToolbarChangeListener) context;
        }
        if (context instanceof DialogFragmentListener) {
            mDialogFragmentCallback = (DialogFragmentListener) context;
        }

        if (context instanceof PageFragment.CallBack) {
            mActivityCallBack = (PageFragment.CallBack) context;
        }
    }

    /**
     * Retaining the instance keeps the fetched data, adapters and menu state through configuration
     * changes, so only the view is rebuilt and initMagazineData can skip a new request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBoughtMagazineIds = MagazineResInfo.getInstance().getBoughtIds();
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inner_magazine_view_layout, container, false);
    }

    /**
     * Reads sizes and resource flags, builds the page label animators and the menu. Grid (tag "1")
     * and download (tag "3") are added here, while share (tag "2") is added only in
     * initShareButton if the issue allows sharing. The menu stays disabled until
     * setupMagazineMobileFull enables it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initialMenuY = getResources().getDimension(R.dimen.menu_padding) * 3 + getResources().getDimension(R.dimen.menu_radius);
        actionBarHeight = DeviceMetricsUtils.getActionBarHeight();
        mCroppableMagazineSetIds = getResources().getStringArray(R.array.crop_magazine_set_ids);
        appId = getResources().getString(R.string.app_id);
        layoutRoot = view.findViewById(R.id.layout_root);
        mIsCropEnabled = getResources().getBoolean(R.bool.enable_crop);
        mPageNumberTextView = view.findViewById(R.id.tv_page_number);
        setupPageIndicator();

        final Drawable gridDarkIcon = DrawableUtils.getDrawable(getContext(), R.drawable.ic_menu_grid);
        final Drawable shareDarkIcon = DrawableUtils.getDrawable(getContext(), R.drawable.ic_menu_share);
        final Drawable downloadDarkIcon = DrawableUtils.getDrawable(getContext(), R.drawable.ic_menu_download);

        final CircularMenuItem gridMenu = CircularMenuItem.getInstance(gridDarkIcon, gridDarkIcon.getIntrinsicWidth(), "1");
        final CircularMenuItem downloadMenu = CircularMenuItem.getInstance(downloadDarkIcon, downloadDarkIcon.getIntrinsicWidth(), "3");
        shareMenu = CircularMenuItem.getInstance(shareDarkIcon, shareDarkIcon.getIntrinsicWidth(), "2");

        magazineMenu = view.findViewById(R.id.radial_menu);
        magazineMenu.addMenuItem(gridMenu.getTag(), gridMenu);
        magazineMenu.addMenuItem(downloadMenu.getTag(), downloadMenu);
        gridMenu.setOnCircularMenuPressed(MagazineViewerFragment.this::gridMenuAction);
        downloadMenu.setOnCircularMenuPressed(new CircularMenuItem.OnCircularMenuPressed() {
            @Override
            public void onMenuItemPressed() {
                downloadMenuAction();
            }
        });
        pager = view.findViewById(R.id.explore_pager);
        pager.addOnPageChangeListener(pageChangeListener);
        magazineMenu.setEnabled(false);

        // After recreation with the menu hidden, hides toolbar and menu with zero-duration
        // animations so they don't flash visible.
        if (!menu_visible) {
            hideTitle_Menu(false);
        }

        // Reconnects a prompt dialog that outlived the old view to this fragment, matched by the
        // canonical class name that jumpToPage uses as the dialog's unique tag.
        MessageDialogFragment.refreshMessageDialogFragmentListener(getActivity(), this, getClass().getCanonicalName());
    }

    /**
     * Retained data from before a configuration change is bound directly; only a fragment without
     * data goes to the network.
     */
    private void initMagazineData() {
        if (mMagazineMobileFull != null) {
            Log.d(getClass().getName(), "mMagazineMobileFull is not null");
            setupMagazineMobileFull();
        } else {
            Log.d(getClass().getName(), "request fot getting magazineMobileFull data");
            requestMobileFull();
        }
    }

    /**
     * The mInProgress guard stops a second request while one is pending. Branch order matters: a
     * pending network-dialog request wins, then an offline device goes straight to the stored-copy
     * fallback, and only otherwise is the API called.
     */
    public void requestMobileFull() {
        if (!mInProgress) {
            if (mNeedRequestForNetworkDialog) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivityCallBack.showNoConnectionDialog();
                    }
                });
            } else if (!NetworkUtils.isConnected()) {
                onErrorRequestMobileFull();
            } else {
                mInProgress = true;
                mActivityCallBack.showProgress();
                // The call is kept in mMagazineMobileCall so that onDestroy can cancel it.
                Call<ResponseMagazineFull> call = JCSIPApi.getJcsipEndpoints().fetchMagazine(magazineId);
                mMagazineMobileCall = call;
                call.enqueue(new Callback<ResponseMagazineFull>() {
                    @Override
                    public void onResponse(Call<ResponseMagazineFull> call, Response<ResponseMagazineFull> response) {
                        mInProgress = false;
                        mActivityCallBack.hideProgress();
                        // When the response fails validation or carries no data, only the progress
                        // indicator is hidden and the view stays empty.
                        if (HttpValidator.validateResponse(response) && response.body().data != null) {
                            com.jaltetix.models.jcsip.Magazine data = response.body().data;
                            Magazine magazine = new Magazine(data);
                            MagazineMobileFull magazineMobileFull = new MagazineMobileFull();
                            // The price, status and packages handed in by the host are attached to
                            // the built Magazine.
                            magazine.setInAppPrice(inAppPrice);
                            magazine.setSubscriptionStatus(mSubscriptionStatus);
                            magazine.setIapSubscriptionPackages(iapSubscriptionPackages);
                            magazineMobileFull.setMagazine(magazine);

                            List<Page> pages = new ArrayList<>();
                            // A null or empty page list from the API yields a magazine with no
                            // pages rather than an error.
                            if (CollectionUtils.isNotEmpty(data.pages)) {
                                for (com.jaltetix.models.jcsip.Page page : data.pages) {
                                    pages.add(new Page(page));
                                }
                            }
                            magazineMobileFull.setPages(new ArrayList<>(pages));
                            // The field is set before setupMagazineMobileFull, which reads it, and
                            // storeMagazineXml must follow setup because it needs the magazine
                            // field that setup assigns; if setup was skipped because the view is
                            // gone, storeMagazineXml finds magazine null and only logs.
                            mMagazineMobileFull = magazineMobileFull;
                            setupMagazineMobileFull();
                            storeMagazineXml();
                            ContentLoader.startMagazineRead(magazineMobileFull);

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseMagazineFull> call, Throwable t) {
                        // Progress is cleared on every failure so the next requestMobileFull is
                        // not blocked by mInProgress.
                        mInProgress = false;
                        mActivityCallBack.hideProgress();
                        // A call cancelled in onDestroy is no failure to report.
                        if (!call.isCanceled()) {
                            onErrorRequestMobileFull();
                        }
                    }
                });
            }
        }
    }

    /**
     * Share is offered only for issues whose canShare returns true; otherwise the menu keeps just
     * grid and download.
     */
    private void initShareButton(Magazine magazine) {
        if (magazine.canShare()) {
            magazineMenu.addMenuItem(shareMenu.getTag(), shareMenu);
            shareMenu.setOnCircularMenuPressed(new CircularMenuItem.OnCircularMenuPressed() {
                @Override
                public void onMenuItemPressed() {
                    shareMenuAction();
                }
            });
        }
    }

    /**
     * Writes the fetched issue to the device only when the host enabled storeMagazineXmlState, and
     * needs magazine set by setupMagazineMobileFull.
     */
    private void storeMagazineXml() {
        if (storeMagazineXmlState) {
            if (magazine != null) {
                new StoreXmlOnThisDeviceTask((MagazineViewerActivity) getActivity(), mMagazineMobileFull, magazine.getId()).execute();
            } else {
                Log.e(getClass().getName(), "magazine object is null!");
            }
        }
    }

    /**
     * Method for processing error related data when magazine mobile full is not received
     */
    private void onErrorRequestMobileFull() {
        // Two id sets are consulted: MagazineResInfo decides whether an offline copy exists, then
        // MagazineResourceManager's set gates the XML parse. If the first contains the id but no
        // MagazineMobileFull comes back, neither a view nor a dialog is shown.
        if (isStoredOnThisDevice(magazineId)) {
            MagazineMobileFull mobileFull = getOfflineMagazineMobileFull();
            if (mobileFull != null) {
                mMagazineMobileFull = mobileFull;
                setupMagazineMobileFull();
            }
        } else {
            mActivityCallBack.showNoConnectionDialog();
        }
    }

    public void setNeedRequestForNetworkDialog(boolean value) {
        mNeedRequestForNetworkDialog = value;
    }

    /**
     * Checks whether the {@link  Magazine} with the given id is stored on this device
     * and keeps the result in {@link  MagazineViewerActivity#storeOnThisDeviceState}
     *
     * @return true, if the magazine is stored on this device, else, returns false
     */
    private boolean isStoredOnThisDevice(String magazineId) {
        final Set<String> onThisDeviceIdList = MagazineResInfo.getInstance().getOnThisDeviceIds();
        MagazineViewerActivity.storeOnThisDeviceState = onThisDeviceIdList.contains(magazineId);
        return MagazineViewerActivity.storeOnThisDeviceState;
    }

    @Nullable
    private MagazineMobileFull getOfflineMagazineMobileFull() {
        final MagazineResourceManager magazineResourceManager = MagazineResourceManager.getInstance();
        final Set<String> mOnThisDeviceIds = magazineResourceManager.getOnThisDeviceMagazineIds();
        final boolean isStored = mOnThisDeviceIds.contains(magazineId);
        return isStored ? JaltetixXmlWrapper.getMagazineMobileFull(magazineResourceManager.getMagazineXml(magazineId)) : null;
    }

    /**
     * Chained setters, to be called before the fragment is added; magazineId is also restored from
     * saved state in onActivityCreated.
     */
    public MagazineViewerFragment setMagazineId(String magazineId) {
        this.magazineId = magazineId;
        return this;
    }

    public MagazineViewerFragment setInAppPrice(double inAppPrice) {
        this.inAppPrice = inAppPrice;
        return this;
    }

    public MagazineViewerFragment setSubscriptionStatus(String subscriptionStatus) {
        mSubscriptionStatus = subscriptionStatus;
        return this;
    }

    public MagazineViewerFragment setIapSubscriptionPackages(ArrayList<SubscriptionPackage> iapSubscriptionPackages) {
        this.iapSubscriptionPackages = iapSubscriptionPackages;
        return this;
    }

    public MagazineViewerFragment setStoreMagazineXmlState(boolean storeMagazineXmlState) {
        this.storeMagazineXmlState = storeMagazineXmlState;
        return this;
    }

    /**
     * Runs after onViewCreated, so the views that setupMagazineMobileFull binds already exist when
     * initMagazineData is called.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            MagazineViewerActivity.storeOnThisDeviceState = savedInstanceState.getBoolean(KEY_STORE_STATE);
            magazineId = savedInstanceState.getString("MAGAZINE_ID");
        }
        initMagazineData();
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_STORE_STATE, MagazineViewerActivity.storeOnThisDeviceState);
        outState.putString("MAGAZINE_ID", magazineId);
    }

    /**
     * Any return from the subscription screen, whatever resultCode, rechecks purchases; resources
     * are downloaded only while a network connection exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SubscribeActivity.REQUEST_SUBSCRIPTION && mMagazineMobileFull != null) {
            updateMagazineMobileFull();

            //STORE RESOURCES IF CONNECTED
            if (NetworkUtils.isConnected()) {
                new StoreResOnThisDeviceTask(getActivity(), mMagazineMobileFull, false).execute();
            }
        }
    }

    /**
     * Margins scale with display width: a 1080-pixel display gives a left margin of 108 and a top
     * margin of 162. The label starts fully transparent.
     */
    private void setupPageIndicator() {
        final RelativeLayout.LayoutParams pageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageLayoutParams.leftMargin = DeviceMetricsUtils.getDisplayWidth() / 10;
        pageLayoutParams.topMargin = (int) (pageLayoutParams.leftMargin * 1.5);
        mPageNumberTextView.setLayoutParams(pageLayoutParams);
        mPageNumberTextView.setAlpha(0);
        mPageNumberIn = ObjectAnimator.ofFloat(mPageNumberTextView, "alpha", 0f, 1f);
        mPageNumberIn.setDuration(PAGE_NUMBER_DURATION_MILLI);
        mPageNumberIn.setStartDelay(PAGE_NUMBER_DISPLAY_TIME_MILLI);
        mPageNumberOut = ObjectAnimator.ofFloat(mPageNumberTextView, "alpha", 1f, 0f);
        mPageNumberOut.setDuration(PAGE_NUMBER_DURATION_MILLI);
    }

    /**
     * Rereads bought ids; if the issue is no longer payable, the toolbar percent is reset to 0 and
     * the full issue is opened in the pager.
     */
    private void updateMagazineMobileFull() {
        mBoughtMagazineIds = MagazineResInfo.getInstance().getBoughtIds();
        if (!MagazineUtils.isIssuePayable(magazine, mBoughtMagazineIds)) {
            mOnToolbarChangeListener.updatePercentValue(0);
            openAdapter();
        }
    }

    /**
     * A tap first goes to hideMenuWithAnimation; only when that returns false does it toggle the
     * toolbar and menu.
     */
    @Override
    public void changeTabPageIndicatorVisibility() {
        if (!magazineMenu.hideMenuWithAnimation()) {
            if (menu_visible) {
                hideTitle_Menu(true);
            } else {
                displayTitle_Menu(true);
            }
        }
    }

    @Override
    public void hideTabPageIndicatorVisibility() {
        if (menu_visible) {
            hideTitle_Menu(true);
        }
    }

    @Override
    public void closeCircleMenu() {
        this.magazineMenu.hideMenuWithAnimation();
    }

    /**
     * Takes a one-based page number: 5 gives the title "... #5 ?" and stores index 4 for
     * onDialogApproved.
     */
    @Override
    public void jumpToPage(int jumpedPageNumber) {
        String msg = getString(R.string.message_jump_to_page) + " #" + jumpedPageNumber + " ?";
        mJumpedPageNumber = jumpedPageNumber - 1;
        new MessageDialogFragment()
                .setDialogType(MessageDialogFragment.TYPE_PROMPT)
                .setTitle(msg)
                .setUniqueTag(getClass().getCanonicalName())
                .setFirstButtonText(getString(R.string.no))
                .setSecondButtonText(getString(R.string.yes))
                .setOnPromptDialogListener(this)
                .showDialog(getActivity().getSupportFragmentManager());

    }

    /**
     * Waits 200 ms before jumping; if goToPage reports the page cannot be shown, the subscription
     * screen opens instead.
     */
    @Override
    public void onDialogApproved() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean resultOk = adapter.goToPage(pager, mJumpedPageNumber);
                if (!resultOk) {
                    navigateToPayment();
                }
            }
        }, 200);
    }

    /**
     * Does nothing unless the fragment is added and has a view, so a response arriving after the
     * view is gone only stores the data. The crop flag is ORed with any flag already on the data,
     * never cleared. mIndexAdapter is built once and kept across rebinds, while the page adapter
     * is rebuilt each time.
     */
    private void setupMagazineMobileFull() {
        if (isAdded() && getView() != null) {
            magazineMenu.setEnabled(true);
            layoutRoot.setVisibility(View.VISIBLE);
            boolean isIssueCroppable = false;
            magazine = mMagazineMobileFull.getMagazine();
            initShareButton(magazine);

            if (isCroppable(magazine.getSetID()) || mMagazineMobileFull.isCrop()) {
                isIssueCroppable = true;
            }
            mMagazineMobileFull.setCrop(isIssueCroppable);

            mOnToolbarChangeListener.onTitleChanged(magazine.getTitle());

            if (mIndexAdapter == null) {
                boolean isIssuePayable = MagazineUtils.isIssuePayable(magazine, mBoughtMagazineIds);
                mIndexAdapter = new IndexAdapter(mMagazineMobileFull, isIssuePayable);
            }

            adapter = new PageFragmentAdapter(getFragmentManager(), MagazineViewerFragment.this, mIndexAdapter);
            adapter.setMagazineMobileFull(mMagazineMobileFull);
            pager.setAdapter(adapter);
            pager.setOffscreenPageLimit(PAGER_OFF_SCREEN_LIMIT);
            // Runs once after the first layout, removing itself first; the adapter's own page
            // listener is added after the initial setCurrentItem, so that programmatic jump is not
            // reported to it.
            pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pager.setCurrentItem(mIndexAdapter.getInitializePosition(), false);
                    pager.addOnPageChangeListener(adapter.mPageChangeListener);
                }
            });
            // For a payable issue, swiping past the last available page opens the subscription
            // screen.
            if (mIndexAdapter.isIssuePayable()) {
                pager.setOnSwipeOutListener(new DeactivatableViewPager.OnSwipeOutListener() {
                    @Override
                    public void onSwipeOutAtEnd() {
                        navigateToPayment();
                    }
                });
            }

            startPageNumberAnimation();
        }
    }

    /**
     * Method for opening the magazine issue after its subscription status changed to free
     */
    private void openAdapter() {
        pager.removeOnSwipeOutListener();
        final int newIndex = mIndexAdapter.updateForFree();
        adapter.updateForFree();
        pager.setCurrentItem(newIndex);
    }

    public MagazineMobileFull getMagazineMobileFull() {
        return mMagazineMobileFull;
    }

    /**
     * Wrapped method for updating magazine view toolbar
     */
    public void showMagazineViewerTitle() {
        if (mMagazineMobileFull != null) {
            mOnToolbarChangeListener.onTitleChanged(mMagazineMobileFull.getMagazine().getTitle());
            mOnToolbarChangeListener.onPercentVisibilityChanged(true);
        }
    }

    /**
     * Method for animating page number indicator text view
     */
    final void startPageNumberAnimation() {
        mHandler.removeCallbacks(mRunnable); //Always clear queue actions
        final int position = mIndexAdapter.getAdapterPosition();
        final String text;
        switch (position) {
            case 0:
                text = getString(R.string.magazine_cover);
                break;
            case Integer.MAX_VALUE:
                text = getString(R.string.magazine_back);
                break;
            default:
                text = " " + String.valueOf(position + 1) + " ";
        }
        mPageNumberTextView.setText(text);

        animateAction();
        mHandler.postDelayed(mRunnable, 1300);
    }

    /**
     * Three cases: a running fade-out is ended and the label forced opaque; an idle fade-in starts
     * only from full transparency; a fade-in already started is jumped to its end.
     */
    private void animateAction() {
        if (mPageNumberOut.isRunning()) {
            mPageNumberOut.end();
            mPageNumberTextView.setAlpha(1f);
        } else if (!mPageNumberIn.isStarted()) {
            if (mPageNumberTextView.getAlpha() == 0) {
                mPageNumberIn.start();
            }
        } else {
            mPageNumberIn.end();
        }
    }

    /**
     * Method for launching subscription activity
     */
    final void navigateToPayment() {
        // Opens the subscription screen for the current issue; magazine is null until
        // setupMagazineMobileFull has run.
        SubscribeActivity.launch(getContext(), magazine, 1, true);
    }

    /**
     * Method for launching grid magazine mobile pages in
     * {@link ThumbnailGridViewerFragment}
     */
    final void gridMenuAction() {
        // At most one grid is added, found by the "thumbnail" tag. A payable issue passes only its
        // preview pages, a free one passes null. The menu is hidden on a later message loop turn,
        // after the press handling returns.
        ThumbnailGridViewerFragment thumbnailGridFragment = (ThumbnailGridViewerFragment) FragmentUtils.findByTag(
                getActivity(), "thumbnail");
        if (thumbnailGridFragment == null) {
            ArrayList urls = null;
            if (mIndexAdapter.isIssuePayable()) {
                urls = mIndexAdapter.getPreviewPages();
            }
            thumbnailGridFragment = ThumbnailGridViewerFragment.newFragment(mMagazineMobileFull, 0, urls, pager.getCurrentItem(), mThumbnailsPageListener, DeviceUtils.isLandscape(getContext()));
            FragmentUtils.add(getActivity(), R.id.fragment_container, thumbnailGridFragment, true, "thumbnail");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                magazineMenu.hideMenu();
            }
        });
    }

    /**
     * Method for storing magazine mobile xml on device, or launching payment for a payable issue
     */
    final void downloadMenuAction() {
        // A payable issue leads to payment instead of saving. A free one is saved once, setting
        // the shared flag first; when the flag is already set, an already-saved prompt appears
        // instead.
        if (MagazineUtils.isIssuePayable(magazine, mBoughtMagazineIds)) {
            navigateToPayment();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    magazineMenu.hideMenu();
                }
            });
        } else {
            if (!MagazineViewerActivity.storeOnThisDeviceState) {
                MagazineViewerActivity.storeOnThisDeviceState = true;
                Toast.makeText(getContext(), getResources().getString(R.string.message_saved_to_library), Toast.LENGTH_SHORT).show();
                new StoreXmlOnThisDeviceTask((MagazineViewerActivity) getActivity(), mMagazineMobileFull, magazine.getId()).execute();
            } else {
                showDialogFragment(MessageDialogFragment.TYPE_PROMPT,
                        getString(R.string.message_magazine_already_saved),
                        getString(R.string.hmmm));
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    magazineMenu.hideMenuWithAnimation();
                }
            });
        }
    }

    /**
     * Circular menu item action for opening the share screen
     */
    final void shareMenuAction() {
        // Without loaded data, share only closes the menu.
        if (mMagazineMobileFull != null) {
            shareFragment(mMagazineMobileFull);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                magazineMenu.hideMenu();
            }
        });
    }

    /**
     * Adds at most one share fragment, found by the "share" tag, opened on the pager's current
     * item.
     */
    private void shareFragment(MagazineMobileFull magazineMobileFull) {
        Fragment shareFragment = FragmentUtils.findByTag(getActivity(), "share");
        if (shareFragment == null) {
            FragmentUtils.add(getActivity(),
                    R.id.fragment_container,
                    ShareFragment.newFragment(magazineMobileFull, pager.getCurrentItem()), true, "share");
        }
    }

    /**
     * Uses the shared MessageDialogFragment instance and shows it only if it is not already added,
     * so repeated presses don't stack dialogs; the transaction goes on the back stack.
     */
    private void showDialogFragment(int dialogType, String description, String title) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        MessageDialogFragment downloadDialogFragment = MessageDialogFragment.getInstance();
        if (!downloadDialogFragment.isAdded()) {
            //noinspection ResourceType
            downloadDialogFragment.setDialogType(dialogType);
            downloadDialogFragment.setDescription(description);
            downloadDialogFragment.setTitle(title);
            downloadDialogFragment.show(ft, MessageDialogFragment.TAG);
        }
    }

    private boolean isCroppable(String magazineSetID) {
        String huffingtonAppID = "10";
        // Since && binds tighter than ||, the last clause reads (title match or app id match) and
        // volume check, so a title or app id match alone is not enough, while either of the first
        // two conditions suffices.
        return mIsCropEnabled || isMagazineCroppable(magazineSetID) || (((magazine.getTitle() != null) && magazine.getTitle().contains("Huffington")) || appId.equals(huffingtonAppID)) && MagazineUtils.isHuffingtonNewIssues(magazine.getVolume());
    }

    /**
     * Method for checking, is current magazine can be cropped
     * <p>
     * Croppable set ids are stored in {@code R.array.crop_magazine_set_ids}
     *
     * @param magazineSetID magazine set id
     * @return true, if the set id is found in the croppable set ids, otherwise returns false;
     */
    private boolean isMagazineCroppable(@Nullable String magazineSetID) {
        // A missing or empty resource array, or a null set id, gives false before any lookup.
        return mCroppableMagazineSetIds == null || mCroppableMagazineSetIds.length == 0 || magazineSetID == null ? false : Arrays.asList(mCroppableMagazineSetIds).contains(magazineSetID);
    }

    /**
     * Slides the toolbar down from -actionBarHeight to 0 and the menu up from initialMenuY to 0;
     * with isDuration false the move is instant.
     */
    private void displayTitle_Menu(boolean isDuration) {
        menu_visible = true;
        this.magazineMenu.setMenuVisible(true);
        animateView(mOnToolbarChangeListener.getToolbarLayout(), -actionBarHeight, 0, false, isDuration);
        animateView(magazineMenu, initialMenuY, 0, false, isDuration);
    }

    /**
     * Reverse of displayTitle_Menu; only the menu's slide carries the listener that calls hideMenu
     * once it ends.
     */
    private void hideTitle_Menu(boolean isDuration) {
        menu_visible = false;
        magazineMenu.setMenuVisible(false);
        animateView(mOnToolbarChangeListener.getToolbarLayout(), 0, -actionBarHeight, false, isDuration);
        animateView(magazineMenu, 0, initialMenuY, true, isDuration);
    }

    /**
     * setFillAfter keeps the view drawn at its end offset after the animation, since a
     * TranslateAnimation moves only the drawing, not the layout; the view stays VISIBLE even when
     * slid away.
     */
    private void animateView(View view, float fromYDelta, float toYDelta, boolean hideMenu, boolean isDuration) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
        anim.reset();
        if (isDuration) {
            anim.setDuration(TITLE_MENU_DURATION_MILLI);
        } else {
            anim.setDuration(0);
        }
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        if (hideMenu) {
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    magazineMenu.hideMenu();
                }
            });
        }
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * With a retained instance this runs only on real destruction. Cancelling the call makes
     * onFailure see isCanceled and skip the error fallback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mMagazineMobileCall != null) {
            mMagazineMobileCall.cancel();
        }

    }

    /**
     * Throws if called before setupMagazineMobileFull has built mIndexAdapter.
     */
    public int getPagerAdapterPosition() {
        return mIndexAdapter.getAdapterPosition();
    }

    /**
     * When the grid closes with a chosen position, the title and percent are shown again and the
     * pager moves to that position.
     */
    private final BackPressedListener mThumbnailsPageListener = new BackPressedListener() {
        @Override
        public void onBackPressed(int selectedPos) {
            showMagazineViewerTitle();
            adapter.goToPosition(pager, selectedPos);

        }
    };

}
