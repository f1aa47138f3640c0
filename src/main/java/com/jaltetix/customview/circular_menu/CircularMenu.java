/*
 * Draws a round button at the bottom centre and, as mOpenFraction goes from 0 to 1, moves the
 * items out of the button onto an arc above it, ordered left to right by tag. animateTo and
 * hideMenu change mOpen at once, and change mOpenFraction either over time or at once. Drawing
 * reads only the fraction, while touch handling reads mOpen and the fully open positions.
 */
package com.jaltetix.customview.circular_menu;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaltetix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A round button at the bottom centre that opens its items on an arc above it, in the order of
 * their tags. A tap on an item closes the menu and calls the item's action.
 */
public class CircularMenu extends View {

    private static final long ANIMATION_MS = 200;

    /**
     * Items are iterated in tag order both when drawn and when hit-tested, so an item's index in
     * itemCentres matches on both paths.
     */
    private final Map<String, CircularMenuItem> mItems = new TreeMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mPadding;
    /** 0 shut, 1 open; the items move between the button and the arc. */
    private float mOpenFraction;
    private boolean mOpen;
    private boolean mMenuVisible = true;
    private ValueAnimator mAnimator;

    public CircularMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.menu_radius);
        mPadding = getResources().getDimension(R.dimen.menu_padding);
        // A stroke a tenth of the radius wide draws the arms of the plus sign.
        mPaint.setStrokeWidth(mRadius / 10);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds the item, or puts it in place of the one with the same tag. */
    public void addMenuItem(String tag, CircularMenuItem item) {
        mItems.put(tag, item);
        invalidate();
    }

    /** A hidden menu (slid away) takes no touches. */
    public void setMenuVisible(boolean visible) {
        mMenuVisible = visible;
        // Hiding closes the menu at once, without animation, so a menu shown again later starts
        // shut.
        if (!visible) {
            hideMenu();
        }
    }

    /** Closes an open menu with an animation; false when it was not open. */
    public boolean hideMenuWithAnimation() {
        if (!mOpen) {
            return false;
        }
        animateTo(false);
        return true;
    }

    /** Closes the menu at once. */
    public void hideMenu() {
        // A cancelled animation leaves mOpenFraction at its last frame, and the reset to 0 after
        // the cancel overrides it.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mOpen = false;
        mOpenFraction = 0;
        invalidate();
    }

    private void animateTo(boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // mOpen flips before the animation runs, so a tap during opening already finds the items
        // pressable. A second tap reverses the animation from the current fraction.
        mOpen = open;
        mAnimator = ValueAnimator.ofFloat(mOpenFraction, open ? 1 : 0).setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(animation -> {
            mOpenFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private float arcRadius() {
        // Example: radius 40 and padding 10 put the open items 90 px from the button's centre.
        return mRadius * 2 + mPadding;
    }

    private float centerY() {
        // The button's centre sits one radius plus the padding above the bottom edge.
        return getHeight() - mPadding - mRadius;
    }

    /** The item centres on the arc, each as {x, y} for the given open fraction. */
    private List<float[]> itemCentres(float fraction) {
        List<float[]> centres = new ArrayList<>();
        int count = mItems.size();
        for (int i = 0; i < count; i++) {
            // Items spread from 160 degrees on the left to 20 on the right. Three items sit at
            // 160, 90 and 20, and a single item goes straight up at 90.
            double angle = Math.toRadians(count == 1 ? 90 : 160 - 140.0 * i / (count - 1));
            centres.add(new float[]{getWidth() / 2f + (float) (Math.cos(angle) * arcRadius() * fraction),
                    centerY() - (float) (Math.sin(angle) * arcRadius() * fraction)});
        }
        return centres;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 40 and padding 10 the wanted size is 280 by 190 px, which holds the arc and
        // the items around it. resolveSize lets the parent limit it.
        int width = (int) (2 * (arcRadius() + mRadius + mPadding));
        int height = (int) (arcRadius() + 2 * mRadius + 2 * mPadding);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = centerY();
        if (mOpenFraction > 0) {
            List<float[]> centres = itemCentres(mOpenFraction);
            int i = 0;
            for (CircularMenuItem item : mItems.values()) {
                float[] c = centres.get(i++);
                mPaint.setColor(ContextCompat.getColor(getContext(), R.color.circular_menu_item));
                // Each item gets a backing disc half the padding wider than its icon, and this
                // same radius is used for hit-testing.
                canvas.drawCircle(c[0], c[1], item.mSize / 2f + mPadding / 2, mPaint);
                int half = item.mSize / 2;
                item.mIcon.setBounds((int) c[0] - half, (int) c[1] - half, (int) c[0] + half, (int) c[1] + half);
                item.mIcon.draw(canvas);
            }
        }
        mPaint.setColor(ContextCompat.getColor(getContext(),
                isEnabled() ? R.color.circular_menu_button : R.color.circular_menu_button_disabled));
        canvas.drawCircle(cx, cy, mRadius, mPaint);
        // a plus that turns to a cross as the menu opens
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.circular_menu_sign));
        canvas.save();
        // Turning 45 degrees at full open changes the plus into a cross.
        canvas.rotate(45 * mOpenFraction, cx, cy);
        float arm = mRadius / 2;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, mPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, mPaint);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or hidden menu returns false and takes no part of the gesture.
        if (!isEnabled() || !mMenuVisible) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Returning false on a down outside the button and the open items lets the touch reach
            // the views below.
            return hit(x, y, getWidth() / 2f, centerY(), mRadius) || mOpen && pressedItem(x, y) != null;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Items are hit-tested at their fully open places, even while the arc is still
            // animating.
            CircularMenuItem item = mOpen ? pressedItem(x, y) : null;
            if (item != null) {
                // The menu starts closing before the item's action runs.
                hideMenuWithAnimation();
                if (item.mOnPressed != null) {
                    item.mOnPressed.onMenuItemPressed();
                }
            } else if (hit(x, y, getWidth() / 2f, centerY(), mRadius)) {
                // A release on the button toggles the menu, and a release anywhere else does
                // nothing.
                animateTo(!mOpen);
            }
        }
        return true;
    }

    private CircularMenuItem pressedItem(float x, float y) {
        List<float[]> centres = itemCentres(1);
        int i = 0;
        for (CircularMenuItem item : mItems.values()) {
            float[] c = centres.get(i++);
            // Where items overlap, the first one in tag order wins.
            if (hit(x, y, c[0], c[1], item.mSize / 2f + mPadding / 2)) {
                return item;
            }
        }
        return null;
    }

    private static boolean hit(float x, float y, float cx, float cy, float radius) {
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
    }
}
