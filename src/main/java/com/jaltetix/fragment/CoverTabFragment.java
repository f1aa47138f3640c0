/*
 * Shows one selected magazine (title, date, description, cover and a blurred copy of the cover)
 * above a RecyclerView of issues with a circle indicator. onCreate reads the bought and
 * subscription id sets, onViewCreated binds the views and attaches the adapter, and
 * setUpSelectedMagazine fills in the details and decides which buttons show. Reading goes straight
 * to the viewer or, for password-protected issues, through the host activity's privacy check,
 * which answers via onPrivateMagazinePasswordCheckSuccess. Because the instance is retained, the
 * adapter and selection survive a configuration change while the views are bound again.
 */
package com.jaltetix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.adapter.MagazineIssueAdapter;
import com.jaltetix.blurry.Blurry;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.customview.viewpagerindicator.CircleRecyclerViewIndicator;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.interfaces.IMagazinePrivacyCheckListener;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.DateUtils;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.MagazineUtils;

import java.util.Set;

public class CoverTabFragment extends Fragment implements View.OnClickListener, IPrivateMagazineResultListener, MagazineIssueAdapter.OnIssueClickListener {
    /**
     * Used both as an argument key and as a saved-state key; a value restored in onViewCreated
     * overrides the one read from the arguments in onCreate.
     */
    protected static final String KEY_SHOULD_REMOVE = "key_should_remove";
    private static final String BUNDLE_SELECTED_POS = "selected_oos";

    protected boolean mShouldRemoveOneMagazine;
    protected int selectedPos;
    protected CircleRecyclerViewIndicator indicator;
    protected boolean isInProgress = true;
    protected MagazineIssueAdapter mIssuesAdapter;

    protected Button btnRead;
    protected Button btnSubscribe;
    protected ProgressViewStub mProgressViewStub;

    private ImageView viewImage;
    protected TextView tvIssuesTitle;
    protected RecyclerView rvFeaturedMagazines;
    private int orientation;
    private ViewStub mViewStubNoMagazine;

    private TextView tvTitle;
    private TextView tvVolume;
    private TextView tvDate;
    private TextView tvDescription;
    private Magazine selectedMagazine;

    private Set<String> mBoughtMagazineIds;
    private Set<String> mSubscriptionSetIds;
    private View layoutContent;

    /**
     * The value 1 selects set-style titles in setTitle; any other value shows the plain title.
     */
    private int mSelectedType;

    /**
     * Stops the viewer from being launched twice; it is set on launch and reset only in onPause.
     */
    private boolean isReadClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_SHOULD_REMOVE)) {
            mShouldRemoveOneMagazine = bundle.getBoolean(KEY_SHOULD_REMOVE);
        }

        setHasOptionsMenu(true);
        // With a retained instance, onCreate does not run again on rotation, so the id sets loaded
        // below are read once per instance.
        setRetainInstance(true);

        loadBoughtMagazineIds();
        loadSubscriptionSetIds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cover_tab_layout, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The restored position is applied to the adapter below. The restored flag only takes
            // effect if the adapter is created now, because a retained adapter keeps the flag it
            // was built with.
            selectedPos = savedInstanceState.getInt(BUNDLE_SELECTED_POS);
            mShouldRemoveOneMagazine = savedInstanceState.getBoolean(KEY_SHOULD_REMOVE, false);
        }
        setUpSelectedMagazineView(rootView);
        indicator.setRecyclerView(rvFeaturedMagazines);
        indicator.notifyDataSetChanged();


        // A retained adapter is reused for the new views and keeps its data; it is built only on
        // the first view creation, with the application context so it does not hold the activity.
        if (mIssuesAdapter == null) {
            mIssuesAdapter = new MagazineIssueAdapter(getContext().getApplicationContext(), this,
                    mShouldRemoveOneMagazine);
        }
        rvFeaturedMagazines.setAdapter(mIssuesAdapter);
        mIssuesAdapter.setSelectedMagazine(selectedPos);

        // Landscape stacks items vertically and portrait scrolls horizontally; the value is stored
        // because the item decoration and calculateItemSize read it later.
        orientation = DeviceUtils.isLandscape(getContext()) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        indicator.setOrientation(orientation);
        indicator.setCurrentItem(0);
        rvFeaturedMagazines.setLayoutManager(new LinearLayoutManager(getActivity(), orientation, false));
        final int recyclerItemMargin =
                getResources().getDimensionPixelSize(R.dimen.redesign_recycle_margin);
        rvFeaturedMagazines.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each gap is split into two halves. With a 16 px margin the first item gets 0
                // before and 8 after, and later items get 8 on both sides, giving 16 between
                // neighbours.
                final int position = parent.getChildAdapterPosition(view);
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    final int left = position == 0 ? 0 : recyclerItemMargin / 2;
                    outRect.set(left, 0, recyclerItemMargin / 2, 0);
                } else {
                    final int top = position == 0 ? 0 : recyclerItemMargin / 2;
                    outRect.set(0, top, 0, recyclerItemMargin / 2);
                }
            }
        });

        final FrameLayout frame = rootView.findViewById(R.id.frame);
        // The index passed is derived from the frame's child count at this point, so it depends on
        // the children declared in cover_tab_layout.
        mProgressViewStub = ProgressViewStub.create(frame, frame.getChildCount() - 2);
    }

    protected void setSelectedType(final int selectedType) {
        mSelectedType = selectedType;
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        state.putInt(BUNDLE_SELECTED_POS, selectedPos);
        state.putBoolean(KEY_SHOULD_REMOVE, mShouldRemoveOneMagazine);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result carrying product_type magazineSet hides the subscribe button,
        // whatever the request and result codes are.
        if (data != null) {
            if ("magazineSet".equals(data.getStringExtra("product_type"))) {
                btnSubscribe.setVisibility(View.GONE);
            }
        }
    }

    protected void setUpSelectedMagazine(final Magazine magazine, final int position, final boolean isClicked) {
        // A click on the position already selected skips the reload. A call that is not a click,
        // such as restoring position 2 when selectedPos is already 2, still refreshes the details
        // and image.
        if (position != selectedPos || !isClicked) {
            selectedMagazine = magazine;
            selectedPos = position;
            setButtonVisibility();
            indicator.setCurrentItem(position);
            setTitle(magazine);
            tvDate.setText(DateUtils.featuredFormatDate(magazine.getDate()));
            tvDescription.setText(magazine.getDescription());
            // The request uses the application context, so its callback can arrive after this
            // fragment's view is gone; setBlurredBackground checks for that.
            Glide.with(JaltetixApplication.getContext())
                    .load(magazine.getFirstPageMr())
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target,
                                                   boolean isFirstResource) {
                            // Returning false keeps Glide's normal failure handling, and no
                            // blurred background is made.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                                       Target<Bitmap> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            setBlurredBackground(resource);
                            // Returning false lets Glide still put the bitmap into viewImage once
                            // the blur has been started.
                            return false;
                        }
                    })
                    .into(viewImage);
        }
        // The adapter highlight is updated even when the details were not reloaded.
        if (mIssuesAdapter != null) {
            mIssuesAdapter.setSelectedMagazine(position);
        }
    }

    void setTitle(final Magazine magazine) {
        // The set title and volume are shown only for type 1 with a non-empty volume; otherwise
        // the volume line is cleared so that a previous magazine's volume does not remain.
        if (mSelectedType == 1
                && magazine.getVolume() != null
                && !magazine.getVolume().isEmpty()) {
            tvTitle.setText(magazine.getSetTitle());
            tvVolume.setText(magazine.getVolume());
        } else {
            tvTitle.setText(magazine.getTitle());
            tvVolume.setText(null);
        }
    }

    protected void showContent() {
        layoutContent.setVisibility(View.VISIBLE);
    }

    protected void showNoMagazine() {
        // The first call looks up and inflates the stub. Later calls set visibility on the stub,
        // which ViewStub passes on to the inflated layout.
        if (mViewStubNoMagazine == null && getView() != null) {
            mViewStubNoMagazine = getView().findViewById(R.id.view_stub_no_magazine);
            if (mViewStubNoMagazine != null) {
                mViewStubNoMagazine.inflate();
            }
        } else if (mViewStubNoMagazine != null) {
            mViewStubNoMagazine.setVisibility(View.VISIBLE);
        }
    }

    protected int calculateItemSize(final int rvWidth, final int rvHeight) {
        final int marginDecorator =
                getResources().getDimensionPixelSize(R.dimen.redesign_recycle_margin);
        // Both sides lose one margin at each end. Horizontal: a height of 432 with a 16 px margin
        // gives 400, and the item is 3/4 of that, 300. Vertical: a width of 316 gives 284, and the
        // item is 4/3 of that, 378 after truncation.
        final int recyclerHeight = rvHeight - marginDecorator * 2;
        final int recyclerWidth = rvWidth - marginDecorator * 2;
        final int size;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            size = (int) (recyclerHeight * 3 / 4F);
        } else {
            size = (int) (recyclerWidth * 4 / 3F);
        }
        return size;
    }

    private void setUpSelectedMagazineView(final View view) {
        layoutContent = view.findViewById(R.id.layout_content);
        tvIssuesTitle = view.findViewById(R.id.tv_issues_title);
        viewImage = view.findViewById(R.id.view_image);
        rvFeaturedMagazines = view.findViewById(R.id.rv_featured);
        indicator = view.findViewById(R.id.indicator);
        btnRead = view.findViewById(R.id.btn_read);
        btnSubscribe = view.findViewById(R.id.btn_subscribe);

        viewImage.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnSubscribe.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_title);
        tvVolume = view.findViewById(R.id.tv_volume);
        tvDate = view.findViewById(R.id.tv_date);
        tvDescription = view.findViewById(R.id.tv_description);
        tvDescription.setVisibility(View.VISIBLE);
        // The no-magazine stub of an earlier view is not kept, so showNoMagazine finds this one.
        mViewStubNoMagazine = null;
    }

    protected void loadBoughtMagazineIds() {
        mBoughtMagazineIds = MagazineResInfo.getInstance().getBoughtIds();
    }

    protected void loadSubscriptionSetIds() {
        mSubscriptionSetIds = MagazineResInfo.getInstance().getSubscriptionIds();
    }

    /**
     * Does nothing until a magazine is selected. Read is always shown; subscribe shows when the
     * issue can be bought or its magazine subscribed to, judged against the id sets loaded in
     * onCreate.
     */
    protected void setButtonVisibility() {
        if (selectedMagazine != null) {
            final boolean toShowBuy =
                    MagazineUtils.isIssuePayable(selectedMagazine, mBoughtMagazineIds);
            final boolean toShowSubscribe =
                    MagazineUtils.isMagazineSubscribable(selectedMagazine, mSubscriptionSetIds);
            btnRead.setVisibility(View.VISIBLE);
            btnSubscribe.setVisibility(toShowBuy || toShowSubscribe ? View.VISIBLE : View.GONE);
        }
    }

    private void setBlurredBackground(final Bitmap bitmap) {
        // Guards against the Glide callback arriving after the fragment has lost its context or
        // view.
        if (getContext() != null && getView() != null) {
            Blurry.with(getContext())
                    .radius(25)
                    .sampling(1)
                    .color(ContextCompat.getColor(getContext(), R.color.blur_transparent))
                    .async()
                    .capture(bitmap)
                    .bmpInto((ImageView) getView().findViewById(R.id.blurring_view));
        }
    }

    @Override
    public void onIssueClicked(final int positionClicked) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the cover acts like the read button.
            case R.id.view_image:
            case R.id.btn_read:
                readMagazine();
                break;
            case R.id.btn_subscribe:
                navigateToPayment();
                break;
        }
    }

    @Override
    public void onPrivateMagazinePasswordCheckSuccess() {
        readMagazineAction();
    }

    @Override
    public void onPrivateMagazinePasswordCheckFail() {

    }

    public void readMagazine() {
        // selectedMagazine must be set before this runs. If the host activity does not implement
        // the privacy check, a protected issue is not opened at all.
        if (selectedMagazine.isPasswordProtected()) {
            if (getActivity() instanceof IMagazinePrivacyCheckListener) {
                ((IMagazinePrivacyCheckListener) getActivity())
                        .checkMagazinePrivacy(this, selectedMagazine.getId());
            }
        } else {
            readMagazineAction();
        }
    }

    private void readMagazineAction() {
        // Repeated taps made before the viewer covers this fragment are ignored; onPause enables
        // reading again.
        if (!isReadClicked) {
            isReadClicked = true;
            MagazineViewerActivity.launch(getContext(),
                    selectedMagazine.getId(),
                    selectedMagazine.getLayoutType(),
                    selectedMagazine.getInAppPrice(),
                    selectedMagazine.getSubscriptionStatus(),
                    selectedMagazine.getLatestIssueState(),
                    selectedMagazine.getIapSubscriptionPackages(),
                    true);
            hideKeyBoard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isReadClicked = false;
    }

    /**
     * Passes the selected magazine, so a selection is needed before the subscribe button is used.
     */
    private void navigateToPayment() {
        SubscribeActivity.launch(getContext(), selectedMagazine, 2,
                true);
    }

    /**
     * Skips when the view is gone; the window token comes from this fragment's root view.
     */
    private void hideKeyBoard() {
        if (getView() != null) {
            final InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Must be called after onViewCreated has created the adapter. The flag is also stored, so the
     * saved state and a newly built adapter use it.
     */
    public void setShouldRemoveOneMagazine(final boolean shouldRemoveOneMagazine) {
        this.mShouldRemoveOneMagazine = shouldRemoveOneMagazine;
        mIssuesAdapter.setShouldRemoveOneElement(mShouldRemoveOneMagazine);
    }
}
