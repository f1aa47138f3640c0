/*
 * Phone layout of the comment form that resizes its parts as the keyboard opens and closes.
 * onMeasure treats an available height at or below 80% of the display height as keyboard shown: it
 * halves the toolbar and lets the message field fill what is left. Otherwise it restores the full
 * toolbar and gives the message field a minimum height. onLayout records the fixed space around
 * the message field once, and a touch listener on that field decides whether the outer scroll view
 * may take vertical drags.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltetix.utils.metrics.DeviceMetricsUtils;

final class PhoneFrameView extends LeaveCommentView{

    private int mEmptyArea;
    private int mScrollViewBottomMargin;
    private float mLastTouchY;
    private int mHeight;

    PhoneFrameView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected LeaveCommentView initialize(String nickNameText) {
        super.initialize(nickNameText);
        mHeight = DeviceMetricsUtils.getDisplayHeightMinusStatus();
        mScrollViewBottomMargin = ((ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams()).bottomMargin;
        mMessageEditText.setOnTouchListener((view, event) -> onTouchMessageEditText(view, event));
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set once from the first layout that gives a non-zero sum. Until then onMeasure leaves
        // the message field's maximum height unbounded.
        if (mEmptyArea == 0) //get empty area from init layout
            mEmptyArea = (int) mMessageEditText.getY() + mSubmitButton.getHeight() + mScrollViewBottomMargin + mActionBarHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With a display height of 2000, an available height of 1600 or less takes this compact
        // branch.
        if (availableHeight <= mHeight * 0.8f) {
            mToolBar.getLayoutParams().height = mActionBarHeight / 2;
            ((LinearLayout.LayoutParams) mMessageEditText.getLayoutParams()).weight = 1;
            mMessageEditText.setMinHeight(0);
            // Example: with 1000 available, a 120 button, a 40 margin and the toolbar halved from
            // 112 to 56, the field's maximum height is 784.
            mMessageEditText.setMaxHeight(availableHeight - mSubmitButton.getHeight() - mScrollViewBottomMargin - mToolBar.getLayoutParams().height);
            // Posted so the scroll to the bottom runs after this measure pass has finished.
            mScrollView.post(() -> mScrollView.scrollTo(0, mScrollView.getBottom()));
        } else {
            mToolBar.getLayoutParams().height = mActionBarHeight;
            ((LinearLayout.LayoutParams) mMessageEditText.getLayoutParams()).weight = 0;
            // The minimum is 30% of the display height, for example 600 when the height is 2000.
            mMessageEditText.setMinHeight((int)(mHeight * 0.3f));
            mMessageEditText.setMaxHeight(mEmptyArea > 0 ? availableHeight - mEmptyArea : Integer.MAX_VALUE);
            mScrollView.post(() -> mScrollView.scrollTo(0, 0));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * A larger Y than last time means the finger moved down. The parent is then kept from stealing
     * the drag only while the field can still scroll up. For an upward drag, the parent is kept
     * from stealing it only once the scroll view can go no further down. Returning false lets the
     * EditText still handle the event.
     */
    boolean onTouchMessageEditText(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:

                if (event.getY() > mLastTouchY)//swipe to up
                    mMessageEditText.getParent().requestDisallowInterceptTouchEvent(mMessageEditText.canScrollVertically(TO_UP));
                else//swipe to down
                    mMessageEditText.getParent().requestDisallowInterceptTouchEvent(!mScrollView.canScrollVertically(TO_DOWN));
                break;
        }
        // Updated on every action, including the touch-down, so the first move is compared against
        // where the finger landed.
        mLastTouchY = event.getY();
        return false;
    }
}
