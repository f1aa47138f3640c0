/*
 * Holds the inner form view at a fixed aspect ratio inside the element's box, anchored to the
 * top-left corner. The colour setters must be called before initialize, which inflates the layout,
 * passes the colours to the inner view's init and adds it as the only child. initialize compares
 * the element's width-to-height ratio with the form's ratio to decide whether height or width
 * limits the fit.
 */
package com.jaltetix.designElements.plugins.feedback;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jaltetix.R;

public class FeedBackPluginParentView extends ViewGroup {
    private FeedBackPluginInnerView mPluginInnerView;
    /**
     * True when the box is relatively wider than the form, so height limits the fit.
     */
    private boolean mWidthValueIsOut;

    /**
     * Width is derived from height with this factor, while height is derived from width with the
     * slightly different RATIO_FACTOR_HEIGHT.
     */
    private final float RATIO_FACTOR_WIDTH = 1.271812f;
    private final float RATIO_FACTOR_HEIGHT = 1.263f;

    @ColorInt
    private int mBorderColor;
    @ColorInt
    private int mTextColor;
    @ColorInt
    private int mButtonColor;
    @ColorInt
    private int mButtonTextColor;

    public FeedBackPluginParentView(Context context) {
        super(context);
    }

    public FeedBackPluginParentView initialize(int realWidth, int realHeight) {
        // Example: a 1000x700 box has ratio 1.43, so the form becomes 890x700; a 600x600 box has
        // ratio 1, so it becomes 600x475. Float division means a zero height gives Infinity
        // (true), or NaN (false) when both sizes are zero.
        mWidthValueIsOut = (float) realWidth / realHeight >= RATIO_FACTOR_WIDTH;

        // Inflated without a parent, so any layout params on the XML root are ignored; onMeasure
        // supplies exact sizes instead.
        mPluginInnerView = (FeedBackPluginInnerView) LayoutInflater.from(getContext()).inflate(R.layout.feedback_plugin_layout, null);
        mPluginInnerView.init(mBorderColor, mTextColor, mButtonColor, mButtonTextColor);
        mPluginInnerView.setBackgroundColor(Color.WHITE);

        addView(mPluginInnerView);
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pinned to the top-left corner; any leftover space in the box stays empty.
        mPluginInnerView.layout(0, 0, mPluginInnerView.getMeasuredWidth(), mPluginInnerView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int fullEffectWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int fullEffectHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int setupWidth;
        final int setupHeight;

        if (mWidthValueIsOut) {
            setupHeight = fullEffectHeight;
            setupWidth = Math.round(setupHeight * RATIO_FACTOR_WIDTH);
        } else {
            setupWidth = fullEffectWidth;
            setupHeight = Math.round(setupWidth / RATIO_FACTOR_HEIGHT);
        }

        mPluginInnerView.measure(MeasureSpec.makeMeasureSpec(setupWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(setupHeight, MeasureSpec.EXACTLY));

        // The parent reports the full box size even when the inner form is smaller.
        setMeasuredDimension(fullEffectWidth, fullEffectHeight);
    }

    public FeedBackPluginInnerView getPluginInnerView() {
        return mPluginInnerView;
    }

    public FeedBackPluginParentView setBorderColor(@ColorInt int borderColor) {
        mBorderColor = borderColor;
        return this;
    }

    public FeedBackPluginParentView setTextColor(@ColorInt int textColor) {
        mTextColor = textColor;
        return this;
    }

    public FeedBackPluginParentView setButtonColor(@ColorInt int buttonColor) {
        mButtonColor = buttonColor;
        return this;
    }

    public FeedBackPluginParentView setButtonTextColor(@ColorInt int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
        return this;
    }
}
