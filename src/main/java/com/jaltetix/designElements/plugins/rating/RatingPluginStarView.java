/*
 * Draws one star of the rating row as a square cell that holds a single ImageView. The cell side
 * is the smaller of the offered width and height, and the star is 10% smaller and centered inside
 * it. fill() swaps the drawables and tint to show an empty, full or half star, and the star's
 * 1-based index tells the click listener which value was chosen.
 */
package com.jaltetix.designElements.plugins.rating;

import android.content.Context;
import android.support.annotation.IntRange;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltetix.R;

final class RatingPluginStarView extends ViewGroup {
    private ImageView mStarImage;
    /**
     * Stays -1 when the constructor without an index is used.
     */
    private int mIndex = -1;

    /**
     * Fully transparent, which resolveColor never gives, so any fill colour (white too) is tinted.
     */
    static final int NO_COLOR = 0;
    private static final int STAR_GAP_PERCENT = 10;

    RatingPluginStarView(Context context) {
        super(context, null);
        init(context);
    }

    RatingPluginStarView(Context context, @IntRange(from = 1, to = 10) int index) {
        super(context, null);
        mIndex = index;
        init(context);
    }

    /**
     * Integer math truncates, for example percent(15, 10) is 150 / 100 = 1.
     */
    private static int percent(int base, int fraction) {
        return base * fraction / 100;
    }

    int getIndex() {
        return mIndex;
    }

    /**
     * Clears the previous tint, background and image first so no state from an earlier fill
     * carries over.
     */
    void fill(int color, boolean isHalf) {
        mStarImage.setColorFilter(null);
        mStarImage.setBackgroundResource(0);
        mStarImage.setImageResource(0);

        if (isHalf) {
            // The half star is drawn as an untinted full-star background with the tinted half-star
            // image on top.
            mStarImage.setBackgroundResource(R.drawable.ic_rating_plugin_star);
            mStarImage.setImageResource(R.drawable.ic_rating_plugin_half_star);
            mStarImage.setColorFilter(color);
        } else {
            if (color != NO_COLOR) {
                mStarImage.setImageResource(R.drawable.ic_rating_plugin_star);
                mStarImage.setColorFilter(color);
            } else {
                mStarImage.setImageResource(R.drawable.ic_rating_plugin_star);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For example, 100 by 80 gives an 80-pixel cell, an 8-pixel gap and a 72-pixel star.
        final int newSize = Math.min(viewWidth, viewHeight);
        final int starGap = percent(newSize, STAR_GAP_PERCENT);

        mStarImage.measure(MeasureSpec.makeMeasureSpec(newSize - starGap, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newSize - starGap, MeasureSpec.EXACTLY));

        setMeasuredDimension(newSize, newSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int starMeasuredSize = mStarImage.getMeasuredWidth();
        // Centers the star with equal padding on each side, for example (80 - 72) / 2 = 4 pixels
        // in an 80-pixel cell.
        int starPadding = (right - left - starMeasuredSize) / 2;

        mStarImage.layout(starPadding, starPadding, starMeasuredSize + starPadding, starMeasuredSize + starPadding);
    }

    private void init(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 makes every star share the horizontal LinearLayout's width equally.
        layoutParams.weight = 1;
        setLayoutParams(layoutParams);

        mStarImage = new ImageView(context);
        mStarImage.setImageResource(R.drawable.ic_rating_plugin_star);
        mStarImage.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(mStarImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
