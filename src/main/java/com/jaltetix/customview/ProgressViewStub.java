package com.jaltetix.customview;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jaltetix.R;

/**
 * A progress overlay over a given container: added to it on the first {@link #showProgress()},
 * filling it and catching the touches meant for what lies below while shown.
 */
public final class ProgressViewStub {

    private final ViewGroup mRoot;
    private final int mIndex;
    private View mProgressView;

    private ProgressViewStub(ViewGroup root, int index) {
        mRoot = root;
        mIndex = index;
    }

    /** The overlay goes on top of the container's children. */
    public static ProgressViewStub create(ViewGroup root) {
        return new ProgressViewStub(root, -1);
    }

    /** The overlay goes in at the given child index, below the children after it. */
    public static ProgressViewStub create(ViewGroup root, int index) {
        return new ProgressViewStub(root, index);
    }

    public void showProgress() {
        if (mProgressView == null) {
            FrameLayout overlay = new FrameLayout(mRoot.getContext());
            overlay.setBackgroundColor(ContextCompat.getColor(mRoot.getContext(), R.color.progress_overlay));
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(mRoot.getContext()), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mRoot.addView(overlay, mIndex, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mProgressView = overlay;
        }
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void showProgress(boolean show) {
        if (show) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void hideProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }
}
