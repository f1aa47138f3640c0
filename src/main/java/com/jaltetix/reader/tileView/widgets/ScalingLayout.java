package com.jaltetix.reader.tileView.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layer that lays its children out in content coordinates (scale 1) and shows them at the
 * current scale: drawing and touches are scaled, so a child keeps its place on the content.
 * Children sit at their margins and are sized by their layout params; a child without a fixed
 * width spans the layer, a MATCH_PARENT height fills it and a WRAP_CONTENT height is free.
 */
public class ScalingLayout extends ViewGroup {

    private float mScale = 1;
    private int mBaseWidth;
    private int mBaseHeight;
    private final Matrix mTouchMatrix = new Matrix();

    public ScalingLayout(Context context) {
        super(context);
    }

    /**
     * Sets the content size at scale 1.
     */
    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        requestLayout();
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int widthSpec = lp.width >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(mBaseWidth, MeasureSpec.EXACTLY);
                int heightSpec;
                if (lp.height >= 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                } else if (lp.height == LayoutParams.MATCH_PARENT) {
                    heightSpec = MeasureSpec.makeMeasureSpec(mBaseHeight, MeasureSpec.EXACTLY);
                } else {
                    heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }
                child.measure(widthSpec, heightSpec);
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.leftMargin, lp.topMargin,
                        lp.leftMargin + child.getMeasuredWidth(), lp.topMargin + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.scale(mScale, mScale);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mScale <= 0) {
            return false;
        }
        MotionEvent unscaled = MotionEvent.obtain(event);
        mTouchMatrix.setScale(1 / mScale, 1 / mScale);
        unscaled.transform(mTouchMatrix);
        boolean handled = super.dispatchTouchEvent(unscaled);
        unscaled.recycle();
        return handled;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Size and place of a child in content coordinates. The margins place it in a ScalingLayout;
     * defaultX and defaultY keep its place at scale 1 and x and y its place at the current scale,
     * for layers that lay children out scaled.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public int defaultX;
        public int defaultY;
        public int x;
        public int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public void setCoordinates(int x, int y) {
            defaultX = x;
            defaultY = y;
            this.x = x;
            this.y = y;
        }
    }
}
