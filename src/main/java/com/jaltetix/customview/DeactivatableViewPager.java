/*
 * Watches every touch event, whether the pager intercepts it or handles it, for a leftward drag on
 * the last page, and reports that drag once per gesture.
 */
package com.jaltetix.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The reader's ViewPager: a swipe past its last page (a fifth of its width on) tells the
 * {@link OnSwipeOutListener}, once a gesture.
 */
public class DeactivatableViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener mSwipeOutListener;
    private float mDownX;
    private boolean mSwipedOut;

    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mSwipeOutListener = listener;
    }

    public void removeOnSwipeOutListener() {
        mSwipeOutListener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before the pager takes a gesture, its children get the events and only this hook sees
        // them. After that only onTouchEvent does, so both feed trackSwipeOut.
        trackSwipeOut(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipeOut(ev);
        return super.onTouchEvent(ev);
    }

    private void trackSwipeOut(MotionEvent ev) {
        // A down can pass through both hooks when no child takes it. Resetting the same values
        // twice does no harm.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mSwipedOut = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSwipedOut && mSwipeOutListener != null
                && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1
                && mDownX - ev.getX() > getWidth() / 5f) {
            // Example: at width 1000 the threshold is 200 px, so a finger down at 800 that moves
            // to 590 has gone 210 px left and fires. mSwipedOut blocks any repeat until the next
            // down.
            mSwipedOut = true;
            mSwipeOutListener.onSwipeOutAtEnd();
        }
    }
}
