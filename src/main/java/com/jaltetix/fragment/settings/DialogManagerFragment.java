/*
 * Hosts one dialog page at a time as a child fragment inside a holder frame. The holder fills the
 * screen on phones and becomes an inset, padded panel on tablets. The first page is added only on
 * a fresh start, and later pages are swapped in by flipPage and popped by flipBack. Every page
 * uses the "dialog_content" tag, so activity results can be forwarded to whichever page is
 * current. On tablets, while the fragment is started, it listens on the RxBus for screenshots and
 * shows a blurred copy behind the panel. The direction value set by the caller survives recreation
 * through the saved state.
 */
package com.jaltetix.fragment.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.activity.SubscribeActivity;
import com.jaltetix.blurry.Blurry;
import com.jaltetix.constants.JaltetixConsts;
import com.jaltetix.interfaces.IActivityCallbacks;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

public class DialogManagerFragment extends Fragment implements IActivityCallbacks {
    /**
     * Read only when the first transaction is built, so addDialogContent must be called before
     * onViewCreated to replace this default page.
     */
    private Fragment mCurrentFragment = new LoginFragment();
    /**
     * Child pages read this through getDirection to decide how to leave the dialog; it is saved
     * and restored under DIRECTION_FROM.
     */
    private int mDirectionFrom;

    private FrameLayout mDialogHolder;

    private ImageView mBlurImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogs_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Replaces whatever params the inflated root got so that it matches its parent in both
        // directions.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        mDialogHolder = view.findViewById(R.id.dialog_holder);
        mBlurImageView = view.findViewById(R.id.blur_imageView);

        // On recreation the child fragment manager restores the current page itself, so only the
        // direction is read back.
        displayDialogHolder(savedInstanceState);
        if (DeviceMetricsUtils.isTablet()) {
            setupTabletDialog();
        } else {
            setUpMobileDialog();
        }
    }

    /**
     * Besides listening for later updates, this posts a ReceiverEvent carrying setBlurBackground,
     * so the receiver can hand a bitmap back directly.
     */
    private void initDrawViewEvent() {
        RxBus.getDefault()
                .register(RxEventsBox.PostUpdateEvent.class, this::onPostUpdateEvent);

        RxBus.getDefault().post(new RxEventsBox.ReceiverEvent(this::setBlurBackground));
    }

    final void onPostUpdateEvent(RxEventsBox.PostUpdateEvent event) {
        final Bitmap bitmap = event.mGetter.getScreenShot();
        setBlurBackground(bitmap);
    }

    /**
     * The holder is made visible even when no context is attached, in which case the panel shows
     * without a blurred background.
     */
    public void setBlurBackground(Bitmap blurBackground) {
        mDialogHolder.setVisibility(View.VISIBLE);

        if (getContext() != null) {

            // Blurs with radius 25 at full resolution (sampling 1), tints with blur_transparent,
            // works off the main thread and writes the result into mBlurImageView.
            Blurry.with(getContext()).radius(25).sampling(1).color(getResources().getColor(R.color.blur_transparent))
                    .async()
                    .capture(blurBackground)
                    .bmpInto(mBlurImageView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only tablets subscribe, since only the tablet panel leaves the background behind it
        // visible.
        if (DeviceMetricsUtils.isTablet()) {
            initDrawViewEvent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every RxBus subscription of this fragment, pairing with the registration in
        // onStart.
        RxBus.getDefault().unRegisterAll(this);
    }

    @Override
    public boolean onDelegateActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment dialogContent = getChildFragmentManager().findFragmentByTag("dialog_content");
        // Returns false when no page is present or the page does not implement IActivityCallbacks.
        return dialogContent != null && dialogContent instanceof IActivityCallbacks && ((IActivityCallbacks) dialogContent).onDelegateActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as consumed.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(JaltetixConsts.DIRECTION_FROM, mDirectionFrom);
    }

    public void addDialogContent(Fragment fragment) {
        mCurrentFragment = fragment;
    }

    public void setDirection(int direction) {
        mDirectionFrom = direction;
    }

    public int getDirection() {
        return mDirectionFrom;
    }

    private void displayDialogHolder(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
            fTrans.replace(R.id.dialog_holder, mCurrentFragment, "dialog_content");
            // The first page goes on the back stack too, so a flipBack from it pops it and leaves
            // the holder empty.
            fTrans.addToBackStack(null);
            fTrans.commit();

        } else {
            mDirectionFrom = savedInstanceState.getInt(JaltetixConsts.DIRECTION_FROM);
        }
    }

    /**
     * Each page replaces the previous one under the shared tag and is pushed on the back stack, so
     * flipBack returns to the page before it.
     */
    @SuppressLint("CommitTransaction")
    public void flipPage(final Fragment fragment, String fragmentTag) {
        getChildFragmentManager().beginTransaction().replace(R.id.dialog_holder, fragment, "dialog_content")
                .addToBackStack(null).commit();
    }

    public void flipBack() {
        // Does nothing while detached or while the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getChildFragmentManager().popBackStack();
        }
    }

    private void setUpMobileDialog() {
        if (mDialogHolder != null) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mDialogHolder.getLayoutParams();
            frameLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * On tablets the width comes from popup_dialog_width and the top margin depends on the app's
     * page orientation. The bottom margin gets the same value only inside SubscribeActivity, and
     * screen_padding is applied on all four sides.
     */
    private void setupTabletDialog() {
        if (mDialogHolder != null) {
            int topPadding;
            if (JaltetixApplication.getPageOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // getDimension returns float pixels; the cast truncates them.
                topPadding = (int) getResources().getDimension(R.dimen.dialog_top_padding);
            } else {
                topPadding = (int) getResources().getDimension(R.dimen.dialog_top_padding_landscape);
            }

            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mDialogHolder.getLayoutParams();
            frameLayoutParams.width = (int) getResources().getDimension(R.dimen.popup_dialog_width);
            frameLayoutParams.topMargin = topPadding;

            if (getActivity() instanceof SubscribeActivity) {
                frameLayoutParams.bottomMargin = topPadding;
            }

            int screenPadding = getResources().getDimensionPixelOffset(R.dimen.screen_padding);
            mDialogHolder.setPadding(screenPadding, screenPadding, screenPadding, screenPadding);
        }
    }
}
