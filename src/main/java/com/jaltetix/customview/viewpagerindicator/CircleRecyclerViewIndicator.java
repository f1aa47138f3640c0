/*
 * Draws one dot for each item, centered along the chosen axis, and fills the dot at mCurrentItem
 * in the selected colour. The count comes either from setCount or from the RecyclerView's adapter
 * when notifyDataSetChanged is called. The view does not watch the adapter itself, so callers must
 * call notifyDataSetChanged after data changes and setCurrentItem after scrolling. setOrientation,
 * setCount and setCurrentItem each call invalidate, so the next onDraw uses the new state.
 */
package com.jaltetix.customview.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.jaltetix.R;

/**
 * A row (or column) of dots, one for each item of a RecyclerView, the current one filled.
 */
public class CircleRecyclerViewIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    /**
     * Only notifyDataSetChanged reads this, and it stays null until setRecyclerView is called.
     */
    private RecyclerView mRecyclerView;
    private int mOrientation = LinearLayoutManager.HORIZONTAL;
    private int mCount;
    private int mCurrentItem;

    public CircleRecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotRadius = getResources().getDimension(R.dimen.indicator_dot_radius);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /** Takes the count from the RecyclerView's adapter, once it has one. */
    public void notifyDataSetChanged() {
        // With no RecyclerView or no adapter, the current count is kept.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            setCount(mRecyclerView.getAdapter().getItemCount());
        }
    }

    /** {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}. */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setCurrentItem(int position) {
        mCurrentItem = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot centers are four radii apart, which leaves a gap of two radii between neighbouring
        // dots.
        float step = mDotRadius * 4;
        boolean horizontal = mOrientation == LinearLayoutManager.HORIZONTAL;
        // Centers the whole row. Example: width 200, radius 5 and count 3 give step 20 and a span
        // of 40, so centers fall at 80, 100 and 120. With count 0 the loop draws nothing.
        float start = ((horizontal ? getWidth() : getHeight()) - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            // If mCurrentItem is outside 0..mCount-1, every dot is drawn unselected.
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    i == mCurrentItem ? R.color.indicator_selected : R.color.indicator_unselected));
            float along = start + step * i;
            // On the cross axis, each dot sits at the middle of the view.
            canvas.drawCircle(horizontal ? along : getWidth() / 2f, horizontal ? getHeight() / 2f : along, mDotRadius, mPaint);
        }
    }
}
