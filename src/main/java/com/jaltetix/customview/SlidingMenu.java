/*
 * Holds two children, the menu at the bottom of the stack and the content on top, and opens the
 * menu by sliding the content right through translationX rather than by layout. mOffset, clamped
 * between 0 and menuWidth, is the position that both drags and animations write through setOffset.
 * mMenuShowing is the target state that layout and release snap back to. A gesture starts on down,
 * is intercepted once a horizontal drag passes the touch slop, and on release settles on the
 * nearer end.
 */
package com.jaltetix.customview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu behind the content: opening slides the content aside (leaving a strip of it showing)
 * to show the menu. A drag opens or closes it; a tap on the content's strip, {@link #toggle()}
 * or {@link #showContent()} closes it. While sliding is disabled it does not open.
 */
public class SlidingMenu extends ViewGroup {

    /** A drag from the content's left edge opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;

    private static final long ANIMATION_MS = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    private View mMenu;
    private View mContent;
    /** The width of the content strip left showing while the menu is open. */
    private final int mBehindOffset;
    /** The width of the edge a drag opens from, in {@link #TOUCHMODE_MARGIN}. */
    private final int mMargin;
    private final int mTouchSlop;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;
    private float mOffset;
    private OnOpenListener mOnOpenListener;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mTracking;
    private boolean mDragging;
    private boolean mTapCloses;

    public SlidingMenu(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this leaves a 128 px strip and a 96 px opening edge.
        mBehindOffset = (int) (64 * density);
        mMargin = (int) (48 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
    }

    /** The view behind the content. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        // Index 0 puts the menu below the content, so the content covers it until it slides.
        addView(menu, 0);
        menu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOnOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (!mSlidingEnabled) {
            return;
        }
        // The listener fires only on a change from closed to open, including a drag that settles
        // open.
        if (!mMenuShowing && mOnOpenListener != null) {
            mOnOpenListener.onOpen();
        }
        mMenuShowing = true;
        moveTo(menuWidth(), animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        // Closing has no check on mSlidingEnabled, so it works even while sliding is disabled.
        mMenuShowing = false;
        moveTo(0, animate);
    }

    private int menuWidth() {
        // Example: a 1080 px wide view with a 128 px strip opens the menu by 952 px.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void moveTo(float offset, boolean animate) {
        // Cancelling the running animation first stops it from writing mOffset alongside the new
        // one.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate || offset == mOffset) {
            setOffset(offset);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, offset).setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void setOffset(float offset) {
        // The clamp keeps drags and stale targets inside 0..menuWidth. The menu is hidden when the
        // content fully covers it, so it does not draw.
        mOffset = Math.max(0, Math.min(menuWidth(), offset));
        if (mContent != null) {
            mContent.setTranslationX(mOffset);
        }
        if (mMenu != null) {
            mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mMenu != null) {
            // The menu is as wide as the open distance, so it fits beside the strip.
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), exactHeight);
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMenu != null) {
            mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
        }
        if (mContent != null) {
            // Both children sit at the origin. The content's slide comes only from translationX,
            // which layout leaves as it is.
            mContent.layout(0, 0, r - l, b - t);
        }
        // a size change (or a menu shown before the first layout) puts the content where the state says
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setOffset(mMenuShowing ? menuWidth() : 0);
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // A down at or right of mOffset lands on the visible strip of the content, where a tap
        // closes an open menu.
        mTapCloses = mMenuShowing && mDownX >= mOffset;
        // An open menu can be dragged from anywhere. A closed one opens only from the left margin
        // in TOUCHMODE_MARGIN, and never while sliding is disabled.
        mTracking = mSlidingEnabled && (mMenuShowing || mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMargin);
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A drag needs more horizontal than vertical travel, beyond the touch slop, so a mostly
        // vertical move is left to the children.
        return mTracking && !mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // Taking the down whenever it may close the menu keeps a tap on the strip from
                // reaching the content's children.
                return mTapCloses;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    mDragging = true;
                    // Resetting mLastX here means the slop distance is not applied, and the
                    // content moves only from this point on.
                    mLastX = ev.getX();
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // This is reached when the down was intercepted or when no child took it.
                // Returning false would drop the rest of the gesture for this view.
                return mTracking || mTapCloses;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Example: at offset 300, a finger moving from 500 to 540 puts the content at
                    // 340.
                    setOffset(mOffset + ev.getX() - mLastX);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Example: with menuWidth 952, a release past 476 opens the menu and anything
                    // less closes it.
                    if (mOffset > menuWidth() / 2f) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (mTapCloses) {
                    // A tap on the strip without a drag closes the menu.
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
