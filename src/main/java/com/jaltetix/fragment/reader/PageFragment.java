/*
 * Shows one reader page, or a two-page spread, by hosting a Transformer that renders the pages and
 * relays taps and media-element actions. newFragment packs the position and magazine into
 * arguments that onCreate reads back, while setPages supplies the left and right Page. Once both a
 * view and a page exist, initialize draws a placeholder and builds the Transformer after a short
 * delay on the view's queue. Lifecycle and visibility calls are forwarded to the Transformer when
 * it exists, and the host activity's CallBack receives progress and redraw requests.
 */
package com.jaltetix.fragment.reader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltetix.R;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.data.magazinedata.Page;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.interfaces.PageFragmentCallBack;
import com.jaltetix.reader.Transformer;
import com.jaltetix.reader.tileView.TileView;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

public class PageFragment extends Fragment {
    public static final String KEY_POSITION            = "key_position";
    public static final String KEY_MAGAZINE_MOBILE_FULL= "key_magazine_mobile_full";
    public static final String TAG                     = PageFragment.class.getCanonicalName();
    /**
     * Milliseconds between showing the placeholder and building the Transformer.
     */
    private static final int   FRAGMENT_LOADING_DELAY  = 200;
    private MagazineMobileFull mMagazineMobileFull;
    /**
     * Either may be null, for example the empty left slot of the landscape cover spread, but at
     * least one must be set before initialize does anything.
     */
    private Page mLeft, mRight;
    private Transformer        transformer;
    protected TileView         tileView;
    private CallBack           mActivityCallBack;
    private FrameLayout        mFirstLayer;
    private Handler            mHandler     = new Handler();
    private int                mPosition;
    /**
     * Latest value from setMenuVisibility, applied to a Transformer built after that call.
     */
    private boolean            mPageIsVisible;
    @Nullable
    private PageFragmentCallBack mCallBackToMagazineViewerFragment;
    @Nullable
    private OnReTryConnectionListener mRetryConnectionListener;
    /**
     * Receives actions from media elements inside the rendered pages; the progress methods go
     * straight to the activity set in onAttach, which must implement CallBack.
     */
    private MediaElement.DesignElementCallback mDesignElementCallback = new MediaElement.DesignElementCallback() {
        @Override
        public void promptNoConnectionFromElement() {
            // The snackbar is skipped when no view has been created yet.
            if (mFirstLayer != null) {
                Snackbar.make(mFirstLayer, R.string.noinet_description, Snackbar.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void jumpToPageFromElement(int page) {
            if (mCallBackToMagazineViewerFragment != null) {
                mCallBackToMagazineViewerFragment.jumpToPage(page);
            }
        }

        @Override
        public void subscriptionFromElement() {
            if (mMagazineMobileFull != null) {
                // Only a subscription status of exactly "paid" opens the subscribe screen; any
                // other value, including null, shows an info dialog instead.
                if ("paid".equals(mMagazineMobileFull.getMagazine().getSubscriptionStatus())) {
                    SubscribeActivity.launch(getContext(), mMagazineMobileFull.getMagazine(), 2, true);
                } else {
                    new MessageDialogFragment().setDialogType(MessageDialogFragment.TYPE_INFO)
                            .setTitle(                        getResources().getString(R.string.oops))
                            .setDescription(                  getResources().getString(R.string.subscription_disabled_message))
                            .setUniqueTag(                    TAG)
                            .showDialog(                      getFragmentManager());
                }
            }
        }

        @Override
        public void hideTabPageIndicatorFromElement() {
            if (mCallBackToMagazineViewerFragment != null) {
                mCallBackToMagazineViewerFragment.hideTabPageIndicatorVisibility();
            }
        }

        @Override
        public void showProgress() {
            mActivityCallBack.showProgress();
        }

        @Override
        public void hideProgress() {
            mActivityCallBack.hideProgress();
        }

        @Override
        public FragmentManager getPageFragmentManager() {
            return getFragmentManager();
        }

        @Override
        public Activity getParentActivity() {
            return getActivity();
        }
    };
    /**
     * Receives gestures from the tile view; a single tap also arrives from clicks on the root
     * layer set in onViewCreated.
     */
    private Transformer.CallBackFromTileView   mBackFromTileView = new Transformer.CallBackFromTileView() {
        @Override
        public void tap() {
            // Hides the soft keyboard before toggling the page indicator.
            KeyboardUtils.closeKeyBoard(getActivity(), mFirstLayer);
            if (mCallBackToMagazineViewerFragment != null) {
                mCallBackToMagazineViewerFragment.changeTabPageIndicatorVisibility();
            }
        }

        @Override
        public void onDoubleTap() {
            if (mCallBackToMagazineViewerFragment != null) {
                mCallBackToMagazineViewerFragment.closeCircleMenu();
            }
        }

        @Override
        public void viewUpdate(long delay) {
            mActivityCallBack.updateViewWish(delay);
        }
    };

    /**
     * Position and magazine travel in the arguments bundle; mLeft and mRight are not in it and
     * must come from setPages.
     */
    public static PageFragment newFragment(int position, MagazineMobileFull magazineMobileFull) {
        PageFragment   pageFragment = new PageFragment();
        Bundle         b            = new Bundle();
        b.putInt(KEY_POSITION, position);
        b.putParcelable(KEY_MAGAZINE_MOBILE_FULL, magazineMobileFull);
        pageFragment.setArguments(b);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing bundle leaves position 0 and a null magazine.
        if (getArguments() != null) {
            mPosition = args.getInt(KEY_POSITION, 0);
            mMagazineMobileFull = args.getParcelable(KEY_MAGAZINE_MOBILE_FULL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is taken from the host only when it implements that interface; otherwise
        // the field stays null.
        if (context instanceof OnReTryConnectionListener) {
            mRetryConnectionListener = (OnReTryConnectionListener) context;
        }
        if (context instanceof CallBack) {
            mActivityCallBack = (CallBack) context;
        }
    }

    /**
     * Expects an array of at least two slots, as getPagesForPosition returns; slot 0 is the left
     * page.
     */
    public void setPages(Page[] pages) {
        mLeft = pages[0];
        mRight = pages[1];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A bare FrameLayout serves as the root; the placeholder and the Transformer are added to
        // it in code.
        return new FrameLayout(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mFirstLayer = (FrameLayout) view;
        // Clicks on the layer itself follow the same path as a tile-view tap.
        mFirstLayer.setOnClickListener(v -> mBackFromTileView.tap());
        initialize();
    }

    private boolean isValidStartData() {
        return mLeft != null || mRight != null;
    }

    /**
     * Used when the fragment is reused after setPages; a Transformer created by this call only
     * appears after the delay and resumes itself then.
     */
    public void instantiateItem() {
        initialize();
        if (transformer != null) {
            transformer.resume();
        }
    }

    public boolean isNeedInitialize() {
        // True while a view exists but no Transformer has been assigned, which includes the delay
        // after initialize was called.
        return mFirstLayer != null && transformer == null;
    }

    private void initialize() {
        // Needs both a page and a view, so it has to run again if setPages comes after
        // onViewCreated.
        if (!isValidStartData() || mFirstLayer == null) {
            return;
        }
        // The placeholder goes in at once so the page is not blank during the delay.
        setupPlaceHolder();
        mFirstLayer.postDelayed(() -> {
            // The fragment may have been detached during the delay; then nothing is built.
            if (getContext() == null) {
                Log.d(getClass().getName(), "Skip fragment loading! Fragment index is: " + mPosition);
                return;
            }

            Point point = new Point();
            // The full display size is passed to the Transformer as its screen size.
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);

            transformer = new Transformer(getContext())
                    .setMagazineMobileFull(             mMagazineMobileFull)
                    .setPosition(                       mPosition)
                    .setOnScreenSize(                   point.x, point.y)
                    .setDesignElementCallback(          mDesignElementCallback)
                    .setCallBackFromTileView(           mBackFromTileView)
                    .setPages(mLeft, mRight)
                    .start();

            // Added last, so it is drawn above the placeholder inserted at index 0.
            mFirstLayer.addView(transformer);
            transformer.resume();

            // Covers a setMenuVisibility(true) that arrived before the Transformer existed.
            if (mPageIsVisible) {
                transformer.setPageVisibilityState(true);
            }
        }, FRAGMENT_LOADING_DELAY);

    }

    private void setupPlaceHolder() {
        // Tablets and phones use different placeholder drawables.
        int drawableId = DeviceMetricsUtils.isTablet() ? R.drawable.ic_placeholder_tab : R.drawable.ic_placeholder_phone;
        final Context context = getContext();
        if (DeviceUtils.isPortrait(getContext())) {
            mFirstLayer.addView(getPlaceHolderView(context, drawableId, true), 0);
        } else {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Zero width with weight 1 splits the row into two equal halves, so each page keeps
            // its side even when the other slot is empty.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            // An empty slot still gets a blank ImageView to hold its half of the row.
            View left = getPlaceHolderView(context, drawableId, mLeft != null);
            linearLayout.addView(left, layoutParams);
            View right = getPlaceHolderView(context, drawableId, mRight != null);
            linearLayout.addView(right, layoutParams);
            mFirstLayer.addView(linearLayout, 0);
        }
    }

    private View getPlaceHolderView(Context context, @DrawableRes int drawableId, boolean hasPage) {
        ImageView placeHolderView = new AppCompatImageView(context);
        // Without a page the image stays empty and only occupies space.
        if (hasPage) {
            placeHolderView.setScaleType(ImageView.ScaleType.CENTER);
            placeHolderView.setImageResource(drawableId);
        }
        return placeHolderView;
    }

    public void setCallBackListener(PageFragmentCallBack callBackListener) {
        this.mCallBackToMagazineViewerFragment = callBackListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (transformer != null) {
            transformer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (transformer != null) {
            transformer.pause();
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        mPageIsVisible = visible;
        // Posting defers the forward to the Transformer until after the current call returns,
        // running it on the handler's looper.
        mHandler.post(() -> {
            if (transformer != null) {
                transformer.setPageVisibilityState(visible);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Transformer's onDestroy is skipped while the activity is changing configuration,
        // such as on rotation.
        if (!getActivity().isChangingConfigurations() && transformer != null) {
            transformer.onDestroy();
        }
    }

    public int getOrientation() {
        // Maps DeviceUtils' portrait check onto the Configuration orientation constants; anything
        // not portrait counts as landscape.
        return DeviceUtils.isPortrait(getContext()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Implemented by the host activity; onAttach picks it up from the context.
     */
    public interface CallBack {
        void hideProgress();
        void showProgress();
        void showNoConnectionDialog();
        void updateViewWish(long delay);
    }
}
