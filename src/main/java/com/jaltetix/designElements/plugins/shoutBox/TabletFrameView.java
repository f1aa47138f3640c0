/*
 * Shows the comment form as a centered, fixed-size holder over a full-screen image, built on the
 * base comment view. initialize adds the image view at index 0 so it draws beneath the holder, and
 * reads the screen size, action bar height and holder dimensions once. onMeasure sizes the holder,
 * shrinking it and halving the toolbar height when the view is shorter than the holder. onLayout
 * centers the holder horizontally and places it at the top padding when it fits.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.jaltetix.R;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

class TabletFrameView extends LeaveCommentView {
    private Point mScreenSize;

    private int mLeaveCommentHeight;
    private int mLeaveCommentWidth;
    private int mLeaveCommentTopPadding;
    private ImageView mBlurImageView;

    TabletFrameView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected LeaveCommentView initialize(String nickNameText){
        super.initialize(nickNameText);

        mScreenSize = DeviceMetricsUtils.getDeviceDisplayMetrics();
        mActionBarHeight = DeviceMetricsUtils.getActionBarHeight();

        setupHolderSize();

        mBlurImageView = new ImageView(getContext());
        mBlurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(mBlurImageView, 0);
        return this;
    }

    private void setupHolderSize() {
        // Top padding is chosen by orientation, and only at initialize time.
        if (DeviceUtils.isPortrait(getContext())) {
            mLeaveCommentTopPadding = (int) getResources().getDimension(R.dimen.leave_comment_top_padding_portrait);
        } else {
            mLeaveCommentTopPadding = (int) getResources().getDimension(R.dimen.leave_comment_top_padding_landscape);
        }
        mLeaveCommentWidth = (int) getResources().getDimension(R.dimen.popup_dialog_leave_comment_width);
        // For example, a width of 500 gives a height of 400.
        mLeaveCommentHeight = (int) (mLeaveCommentWidth * 0.8f);// ratio width:height=10:8;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int availableHeight = bottom - top;

        int holderLeft = (right - left - mHolder.getMeasuredWidth())/2;

        int holderRight = holderLeft + mHolder.getMeasuredWidth();

        int holderTop;
        int holderBottom;

        // Example with a holder 400 high and top padding 100: a height of 600 puts the holder at
        // 100. A height of 450 cannot fit the padding, so the holder is aligned to the bottom at
        // 50. When the view is shorter than the holder, the holder starts at 0.
        if (availableHeight < mLeaveCommentTopPadding + mHolder.getMeasuredHeight()) {
            if (availableHeight < mHolder.getMeasuredHeight()) {
                holderTop = 0;
            } else {
                holderTop = availableHeight - mHolder.getMeasuredHeight();
            }
            holderBottom = holderTop + mHolder.getMeasuredHeight();
        } else {
            holderTop = mLeaveCommentTopPadding;
            holderBottom = mLeaveCommentTopPadding + mHolder.getMeasuredHeight();
        }
        mHolder.layout(holderLeft, holderTop, holderRight, holderBottom);
        // The image covers the screen size read in initialize, independent of this view's own
        // bounds.
        mBlurImageView.layout(0, 0, mScreenSize.x, mScreenSize.y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* get width, height of parent view */
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);

        mMessageEditText.setMaxHeight(0);

        // When the view is shorter than the holder, the holder takes the full view height instead.
        if (totalHeight < mLeaveCommentHeight) {
            mToolBar.getLayoutParams().height = mActionBarHeight / 2;
            mHolder.measure(MeasureSpec.makeMeasureSpec(mLeaveCommentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
        } else {
            mToolBar.getLayoutParams().height = mActionBarHeight;
            mHolder.measure(MeasureSpec.makeMeasureSpec(mLeaveCommentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mLeaveCommentHeight, MeasureSpec.EXACTLY));
        }

        /* use full space of parent view */
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    public void setBlurImage(Bitmap blurImage){
        mBlurImageView.setImageBitmap(blurImage);
    }
}
