/*
 * Lays out star views in a horizontal row, one per possible rating value, and colours them to show
 * an average rating. updateStars() rounds the average up to a half, tints the full and half stars,
 * and enables star clicks only when voting is allowed.
 */
package com.jaltetix.designElements.plugins.rating;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

final class RatingPluginView extends LinearLayout {
    private final static int STAR_DEFAULT_COLOR = 0x999999;
    private final static int STAR_DEFAULT_COUNT = 5;
    private int mStarCount = STAR_DEFAULT_COUNT;
    private int mStarFillColor = STAR_DEFAULT_COLOR;

    @Nullable
    private OnClickListener mStarOnClickListener;

    RatingPluginView(Context context) {
        super(context);
    }

    /**
     * Stars are added right away, so a row built this way is never empty at first.
     */
    RatingPluginView(Context context, int starsCount, int starFillColor) {
        super(context);
        mStarFillColor = starFillColor;
        mStarCount = starsCount;
        setOrientation(LinearLayout.HORIZONTAL);
        addStars(starsCount);
    }

    void setOnStarClickListener(@Nullable OnClickListener onClickListener) {
        mStarOnClickListener = onClickListener;
    }

    /**
     * Appends stars with indexes 1 to starsCount, so calling it on a non-empty row adds more stars
     * after the existing ones.
     */
    void addStars(@IntRange(from = 1, to = 10) int starsCount) {
        for (int i = 1; i <= starsCount; i++) {
            RatingPluginStarView ratingPluginStarView = new RatingPluginStarView(getContext(), i);
            addView(ratingPluginStarView);
        }
    }

    void updateStars(@FloatRange(from = 0, to = 10) float fillValue, boolean canBeVoted) {
        for (int i = 1; i <= mStarCount; i++) {
            // The value is rounded up to a half: a fractional part in (0, 0.5] shows one half
            // star and one in (0.5, 1) a full star. For example, 3.2 and 3.5 fill 3 stars plus
            // half of star 4, while 3.6 fills 4.
            boolean isHalf = (i - Math.ceil(fillValue * 2) * 0.5) == 0.5;
            // Stars past the rounded value, and every star when the value is 0 or less, get
            // NO_COLOR; for example 3.2 rounds to 3.5, so star 5 of five stays untinted.
            int color = i > Math.ceil(fillValue * 2) * 0.5 || fillValue <= 0 ? RatingPluginStarView.NO_COLOR : mStarFillColor;

            // The half star always takes the fill colour, even though its index is past the
            // rounded value.
            color = isHalf ? mStarFillColor : color;

            View childView = getChildAt(i - 1);
            // Children missing for an index below mStarCount are skipped.
            if (childView != null && childView instanceof RatingPluginStarView) {
                // When voting is not allowed the listener is removed, so clicks no longer reach
                // the plugin.
                childView.setOnClickListener(canBeVoted ? mStarOnClickListener : null);

                RatingPluginStarView starView = (RatingPluginStarView) childView;
                starView.fill(color, isHalf);
            }
        }
    }
}
