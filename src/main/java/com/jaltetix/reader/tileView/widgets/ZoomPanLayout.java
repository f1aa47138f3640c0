/*
 * Touch events reach three detectors. Drags call scrollBy, flings run an OverScroller stepped in
 * computeScroll, pinches and animated double taps call setScaleFromPosition, and the touch-up
 * detector ends drags. Every scale change passes getConstrainedScale, recomputes the scaled size
 * and re-clamps the scroll through the overridden scrollTo, which keeps the position between 0 and
 * scaled size minus view size. onMeasure recomputes the effective minimum scale from the measured
 * view size, so FILL and FIT take effect only after measuring. mIsDragging, mIsFlinging and
 * mIsScaling decide which end events reach the listeners.
 */
package com.jaltetix.reader.tileView.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.jaltetix.reader.tileView.geom.FloatMathHelper;
import com.jaltetix.reader.tileView.view.TouchUpGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup whose content has a base size and is shown at a scale between the minimum and
 * maximum scale. It pans by drag and fling, zooms by pinch and double tap, and reports pans and
 * zooms to its ZoomPanListeners. Every child is laid out at the scaled content size at (0, 0);
 * the scroll position is in scaled pixels.
 */
public class ZoomPanLayout extends ViewGroup implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener,
        TouchUpGestureDetector.OnTouchUpListener {

    /**
     * Duration of the double-tap zoom animation, in milliseconds.
     */
    private static final int ZOOM_ANIMATION_DURATION = 300;

    public enum MinimumScaleMode {
        /** The content covers the whole view at the minimum scale. */
        FILL,
        /** The whole content fits in the view at the minimum scale. */
        FIT,
        /** Only mMinScale limits zooming out. */
        NONE
    }

    private int mBaseWidth;
    private int mBaseHeight;
    private int mScaledWidth;
    private int mScaledHeight;

    private float mScale = 1;
    /**
     * A floor that calculateMinimumScale combines with the minimum scale mode.
     */
    protected float mMinScale = 0;
    /**
     * Content is never shown larger than its base size unless the effective minimum exceeds 1.
     */
    private final float mMaxScale = 1;
    /**
     * The floor actually applied. It is recomputed from the view size and never drops below
     * mMinScale.
     */
    private float mEffectiveMinScale = 0;
    private MinimumScaleMode mMinimumScaleMode = MinimumScaleMode.FILL;
    private int mMaxVelocity;

    /**
     * Set by onScroll and cleared on touch up.
     */
    private boolean mIsDragging;
    private boolean mIsFlinging;
    /**
     * True between onScaleBegin and onScaleEnd. While set, drags and flings are ignored.
     */
    private boolean mIsScaling;

    private final List<ZoomPanListener> mZoomPanListeners = new ArrayList<>();

    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final TouchUpGestureDetector mTouchUpGestureDetector;
    private ValueAnimator mZoomAnimator;

    public ZoomPanLayout(Context context) {
        super(context);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mTouchUpGestureDetector = new TouchUpGestureDetector(this);
    }

    /**
     * Sets the content size at scale 1.
     */
    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        // The effective minimum is not recomputed here; the layout pass requested next does it in
        // onMeasure.
        updateScaledDimensions();
        requestLayout();
    }

    public void setMinimumScaleMode(MinimumScaleMode minimumScaleMode) {
        mMinimumScaleMode = minimumScaleMode;
        // Before the first layout the view size is 0, so only mMinScale applies. The current scale
        // is re-clamped on the next onMeasure, not here.
        calculateMinimumScale(getWidth(), getHeight());
    }

    /**
     * Caps the fling velocity, in pixels per second. 0 leaves flings uncapped.
     */
    public void setMaxVelocity(int maxVelocity) {
        mMaxVelocity = maxVelocity;
    }

    public boolean addZoomPanListener(ZoomPanListener zoomPanListener) {
        // A listener already present, by equals, is not added twice, and false is returned.
        if (mZoomPanListeners.contains(zoomPanListener)) {
            return false;
        }
        return mZoomPanListeners.add(zoomPanListener);
    }

    /**
     * Sets the scale, kept between the minimum and maximum scale. Listeners are not told: only
     * gestures begin and end zooms.
     */
    public void setScale(float scale) {
        float destination = getConstrainedScale(scale);
        if (destination != mScale) {
            float previous = mScale;
            mScale = destination;
            // The scaled size is updated before scrollTo so the clamp uses the new limits. Zooming
            // out shrinks them.
            updateScaledDimensions();
            scrollTo(getScrollX(), getScrollY());
            onScaleChanged(destination, previous);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Called whenever the scale changes.
     */
    protected void onScaleChanged(float currentScale, float previousScale) {
    }

    /**
     * Sets the scale so that the content under the view point (focusX, focusY) stays there.
     */
    private void setScaleFromPosition(int focusX, int focusY, float scale) {
        float destination = getConstrainedScale(scale);
        if (destination == mScale) {
            return;
        }
        // Guards the division below.
        if (mScale <= 0) {
            setScale(destination);
            return;
        }
        // The content point under the focus, at scale 1. For example, scroll 100, focus 200 and
        // scale 0.5 give 600. At scale 1 the scroll becomes 600 − 200 = 400, keeping that point
        // under the focus.
        float contentX = (getScrollX() + focusX) / mScale;
        float contentY = (getScrollY() + focusY) / mScale;
        // Scaling first lets scrollTo clamp against the new scroll limits.
        setScale(destination);
        scrollTo((int) (contentX * destination) - focusX, (int) (contentY * destination) - focusY);
    }

    private float getConstrainedScale(float scale) {
        // If the minimum exceeds the maximum, the minimum wins. A view 1080 wide over content 540
        // wide in FILL mode gives 2.
        return Math.max(mEffectiveMinScale, Math.min(mMaxScale, scale));
    }

    private void calculateMinimumScale(int width, int height) {
        mEffectiveMinScale = mMinScale;
        // Until both sizes are known, only mMinScale applies.
        if (width > 0 && height > 0 && mBaseWidth > 0 && mBaseHeight > 0) {
            float widthScale = (float) width / mBaseWidth;
            float heightScale = (float) height / mBaseHeight;
            switch (mMinimumScaleMode) {
                case FILL:
                    // For a view of 1080×1920 over content of 2000×2000 the ratios are 0.54 and
                    // 0.96. FILL takes 0.96 so both axes are covered, and FIT takes 0.54 so both
                    // fit.
                    mEffectiveMinScale = Math.max(mMinScale, Math.max(widthScale, heightScale));
                    break;
                case FIT:
                    mEffectiveMinScale = Math.max(mMinScale, Math.min(widthScale, heightScale));
                    break;
                default:
                    break;
            }
        }
    }

    private void updateScaledDimensions() {
        mScaledWidth = FloatMathHelper.scale(mBaseWidth, mScale);
        mScaledHeight = FloatMathHelper.scale(mBaseHeight, mScale);
    }

    private int getScrollLimitX() {
        // Zero when the content is no wider than the view, so no horizontal scrolling.
        return Math.max(0, mScaledWidth - getWidth());
    }

    private int getScrollLimitY() {
        return Math.max(0, mScaledHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Drags, flings, scale changes and layout all scroll through this clamp.
        super.scrollTo(Math.max(0, Math.min(getScrollLimitX(), x)),
                Math.max(0, Math.min(getScrollLimitY(), y)));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mScaledWidth;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mScaledHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under WRAP_CONTENT the view asks for the scaled content size; an exact spec overrides
        // it.
        int width = resolveSize(mScaledWidth, widthMeasureSpec);
        int height = resolveSize(mScaledHeight, heightMeasureSpec);
        // The minimum comes from the measured size, and then the current scale is re-clamped to
        // it, so children are measured at the final scaled size.
        calculateMinimumScale(width, height);
        setScale(mScale);
        // Children get exactly the scaled content size whatever their own layout params say.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mScaledWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mScaledHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, mScaledWidth, mScaledHeight);
            }
        }
        // A new size can change the scroll limits.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Separate statements make sure all three detectors see every event; a short-circuited ||
        // would hide events from the later ones.
        boolean scaleIntercept = mScaleGestureDetector.onTouchEvent(event);
        boolean gestureIntercept = mGestureDetector.onTouchEvent(event);
        boolean touchIntercept = mTouchUpGestureDetector.onTouchEvent(event);
        return scaleIntercept || gestureIntercept || touchIntercept || super.onTouchEvent(event);
    }

    /**
     * Takes a multi-pointer event that started on a child's view, so a pinch over it still zooms
     * this layout. x and y are the event's position in scaled content pixels.
     *
     * @return true, the event is used for the pinch
     */
    public boolean onTransferTouchEvent(MotionEvent event, int x, int y) {
        MotionEvent transferred = MotionEvent.obtain(event);
        // Moves the event to x − scrollX, this layout's view coordinates. For example, content x
        // 500 with scroll 300 lands at 200.
        transferred.offsetLocation(x - getScrollX() - event.getX(), y - getScrollY() - event.getY());
        mScaleGestureDetector.onTouchEvent(transferred);
        transferred.recycle();
        return true;
    }

    @Override
    public void computeScroll() {
        // This is true while a fling moves. postInvalidateOnAnimation brings computeScroll back on
        // the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            if (mScroller.isFinished()) {
                endFling();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (mIsFlinging) {
            // A fling the scroller already finished, such as a zero-distance one, still reports
            // its end.
            endFling();
        }
    }

    private void endFling() {
        mIsFlinging = false;
        notifyPanEnd(ZoomPanListener.Origination.FLING);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A new touch stops a running fling and reports its end where it stopped.
        if (mIsFlinging) {
            mScroller.forceFinished(true);
            endFling();
        }
        // Returning true claims ACTION_DOWN, so this view keeps getting the gesture's later
        // events.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mIsScaling) {
            return true;
        }
        mIsDragging = true;
        // scrollBy goes through the clamped scrollTo.
        scrollBy((int) distanceX, (int) distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mIsScaling) {
            return true;
        }
        if (mMaxVelocity > 0) {
            // With a cap of 4000, a velocity of −9000 becomes −4000.
            velocityX = Math.max(-mMaxVelocity, Math.min(mMaxVelocity, velocityX));
            velocityY = Math.max(-mMaxVelocity, Math.min(mMaxVelocity, velocityY));
        }
        // The velocity is negated because a finger moving right must lower scrollX. The limits
        // keep the fling inside the content.
        mScroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                0, getScrollLimitX(), 0, getScrollLimitY());
        mIsFlinging = true;
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        if (mIsDragging) {
            mIsDragging = false;
            // onFling runs on ACTION_UP before the touch-up detector here, so a drag that turns
            // into a fling reports its end only once, as FLING, from endFling.
            if (!mIsFlinging) {
                notifyPanEnd(ZoomPanListener.Origination.DRAG);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    /**
     * Zooms in twice around the tapped point, or back to the minimum scale from the maximum.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // For example, 0.3 becomes 0.6, and 0.6 becomes 1.2, which is constrained to 1. From 1 the
        // scale returns to the minimum.
        float destination = mScale >= mMaxScale ? mEffectiveMinScale : mScale * 2;
        smoothScaleFromPosition((int) event.getX(), (int) event.getY(), getConstrainedScale(destination));
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    /**
     * Animates the scale; listeners hear a zoom with a null origination.
     */
    private void smoothScaleFromPosition(final int focusX, final int focusY, float destination) {
        if (mZoomAnimator != null) {
            // Cancelling a started animator also runs onAnimationEnd, so each zoom begin gets its
            // matching end.
            mZoomAnimator.cancel();
        }
        // Nothing is animated or reported when the scale would not change.
        if (destination == mScale) {
            return;
        }
        mZoomAnimator = ValueAnimator.ofFloat(mScale, destination);
        mZoomAnimator.setDuration(ZOOM_ANIMATION_DURATION);
        mZoomAnimator.addUpdateListener(animation ->
                setScaleFromPosition(focusX, focusY, (float) animation.getAnimatedValue()));
        mZoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyZoomBegin(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mZoomAnimator = null;
                notifyZoomEnd(null);
            }
        });
        mZoomAnimator.start();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mIsScaling = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops a parent from intercepting the rest of the pinch.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        notifyZoomBegin(ZoomPanListener.Origination.PINCH);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so it multiplies the current scale.
        setScaleFromPosition((int) detector.getFocusX(), (int) detector.getFocusY(),
                mScale * detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mIsScaling = false;
        notifyZoomEnd(ZoomPanListener.Origination.PINCH);
    }

    private void notifyPanEnd(ZoomPanListener.Origination origin) {
        // Iterating a copy lets a listener add or remove listeners during its callback.
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onPanEnd(getScrollX(), getScrollY(), origin);
        }
    }

    private void notifyZoomBegin(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onZoomBegin(mScale, origin);
        }
    }

    private void notifyZoomEnd(ZoomPanListener.Origination origin) {
        for (ZoomPanListener listener : new ArrayList<>(mZoomPanListeners)) {
            listener.onZoomEnd(mScale, origin);
        }
    }

    /**
     * Hears pans (scroll positions in scaled pixels) and zooms. The origination is null for a zoom
     * animated by a double tap.
     */
    public interface ZoomPanListener {

        enum Origination {
            DRAG,
            FLING,
            PINCH
        }

        void onPanEnd(int x, int y, Origination origin);

        void onZoomBegin(float scale, Origination origin);

        void onZoomEnd(float scale, Origination origin);
    }

    /**
     * A ZoomPanListener that does nothing; override only the callbacks needed.
     */
    public static class SimpleZoomPanListener implements ZoomPanListener {

        @Override
        public void onPanEnd(int x, int y, Origination origin) {
        }

        @Override
        public void onZoomBegin(float scale, Origination origin) {
        }

        @Override
        public void onZoomEnd(float scale, Origination origin) {
        }
    }
}
