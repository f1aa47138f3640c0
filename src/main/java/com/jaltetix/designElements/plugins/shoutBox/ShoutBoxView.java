/*
 * Lays out a shout box as a message list above a full-width button, scaling every size from the
 * view's height. initialize builds the RecyclerView with its adapter and bordered background,
 * builds the button, then marks the view ready. onMeasure derives a factor of height divided by
 * 1000 and sizes both children and the shared font size object from it. onLayout recomputes the
 * same factor to place the list inside a padding and the button below a small gap, and applies the
 * button text size and the border stroke.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jaltetix.R;
import com.jaltetix.customview.customfont.CustomFontButton;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxMsg;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

class ShoutBoxView extends ViewGroup {

    /**
     * Message list handed to the adapter; this view only stores it.
     */
    ObservableList<ShoutBoxMsg> mShoutBoxMsgs;

    private boolean isInitializedComplete;


    private GradientDrawable mScrollViewDrawable;
    private RecyclerView mRecyclerView;
    private ShoutBoxRecyclerViewAdapter mRecyclerViewAdapter;
    private CustomFontButton mButton;

    private ShoutBoxRecyclerViewAdapter.FontSizeObj mFontSizeObj;     /* font size object store in one place font size label*/
    private float mFontSizeFactor;                                    /* constant factor for multiple font size element */

    @ColorInt private int mBorderColor;
    @ColorInt private int mTextColor;
    @ColorInt private int mButtonColor;
    @ColorInt private int mButtonTextColor;

    ShoutBoxView(Context context) {
        super(context);
    }

    /**
     * The text, button and button text colors are read here, so their setters must run before
     * initialize to reach the adapter and button. The border color is read on every layout and can
     * be set later. Returns this for chaining.
     */
    ShoutBoxView initialize(ObservableList<ShoutBoxMsg> shoutBoxMsgs) {

        setBackgroundColor(Color.WHITE);

        mShoutBoxMsgs = shoutBoxMsgs;

        /* setup adapter */
        mRecyclerView = new RecyclerView(getContext());

        // new custom font size parameter
        mFontSizeObj = new ShoutBoxRecyclerViewAdapter.FontSizeObj();
        mRecyclerViewAdapter = new ShoutBoxRecyclerViewAdapter(mShoutBoxMsgs, mFontSizeObj, mTextColor, mButtonColor);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mScrollViewDrawable = new GradientDrawable();
        mRecyclerView.setBackground(mScrollViewDrawable);

        /* setup button */
        mButton = new CustomFontButton(getContext());
        mButton.setPadding(0, 0 , 0, 0);
        mButton.setBackgroundColor(mButtonColor);
        mButton.setTextColor(mButtonTextColor);
        mButton.setText(R.string.plugin_shoutbox_btn);

        // Multiplier for the button text size in setFonts: 26 on phones, 32 otherwise, scaled by
        // the height factor.
        mFontSizeFactor = DeviceMetricsUtils.isPhone() ? 26 : 32;

        addView(mRecyclerView);
        addView(mButton);

        // onLayout skips all positioning until this is set.
        isInitializedComplete = true;

        return this;
    }

    ShoutBoxView setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        return this;
    }

    ShoutBoxView setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    ShoutBoxView setButtonColor(int buttonColor) {
        mButtonColor = buttonColor;
        return this;
    }

    ShoutBoxView setButtonTextColor(int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
        return this;
    }

    CustomFontButton getButton() {
        return mButton;
    }

    ShoutBoxRecyclerViewAdapter getRecyclerViewAdapter() {
        return mRecyclerViewAdapter;
    }

    RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isInitializedComplete) {

            /* get main scale factor point of view */
            float factorPoint = getFactorPoint(b - t);

            /* apply padding */
            int padding = getPadding(factorPoint);

            // List and button share the same left and right edges. Their width was measured in
            // onMeasure as the total width minus twice the padding.
            int fullElementRightPosition = padding + mRecyclerView.getMeasuredWidth();

            /* apply inner elements font size scale */
            setFonts(factorPoint);

            int scrollTop = padding;
            int scrollBottom = scrollTop + mRecyclerView.getMeasuredHeight();
            try {
                mRecyclerView.layout(padding, scrollTop, fullElementRightPosition, scrollBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example at height 1000: padding 22, list 817 high ending at 839, gap 9, button from
            // 848 to 978, which leaves 22 at the bottom.
            int buttonTop = scrollBottom + getEmptyArea(factorPoint);
            int buttonBottom = buttonTop + mButton.getMeasuredHeight();
            mButton.layout(padding, buttonTop, fullElementRightPosition, buttonBottom);
        }
    }

    private float getFactorPoint(int totalHeight) {
        // A height of 1000 gives 1.0 and 500 gives 0.5. The constants 22, 9, 130, 4 and 25 used
        // elsewhere are sizes on this 1000-unit scale.
        return totalHeight / 1000.0f;
    }

    private int getPadding(float factorPoint) {
        return Math.round(22.0f * factorPoint);
    }

    private int getEmptyArea(float factorPoint) {
        // Math.round rounds halves up, so a factor of 0.5 gives 5 here.
        return Math.round(9.0f * factorPoint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* get width, height of parent view */
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);

        /* get main scale factor point of view */
        float factorPoint = getFactorPoint(totalHeight);

        /* apply padding */
        int paddingOne = getPadding(factorPoint);
        // The padding is applied on both sides horizontally, and above and below the whole column
        // vertically.
        int paddingTwo = paddingOne * 2;
        int fullElementWidth = totalWidth - paddingTwo;

        /* get height button without bottom margin */
        int buttonHeight = Math.round(130.0f * factorPoint);

        mButton.measure(MeasureSpec.makeMeasureSpec(fullElementWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

        // Writes into the same object that was passed to the adapter in initialize. Height 1000
        // gives 25 and height 500 gives 12.5.
        mFontSizeObj.mFontSize =
                getFactorPoint(MeasureSpec.getSize(heightMeasureSpec)) * 25.0f;

        /* set paddings and margins */
        int scrollHeight = totalHeight - paddingTwo - buttonHeight - getEmptyArea(factorPoint);

        int padding = Math.round(4.0f * factorPoint);
        // The inner padding uses the same 4-unit size as the border stroke set in setFonts.
        mRecyclerView.setPadding(padding, padding, padding, padding);

        // The list gets what remains after top and bottom padding, the button and the gap. For
        // height 500 that is 500 - 22 - 65 - 5 = 408.
        mRecyclerView.measure(MeasureSpec.makeMeasureSpec(fullElementWidth, MeasureSpec.EXACTLY),
                              MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY));

        /* use full space of parent view */
        setMeasuredDimension(totalWidth, totalHeight);
    }


    public void scrollBottom() {
        // Posted so the scroll runs after the list's pending layout. It targets the last adapter
        // position.
        mRecyclerView.post(() -> mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1));
    }

    private void setFonts(float factorPoint) {

        /* set text size for certain elements */
        float buttonTextSize = factorPoint * mFontSizeFactor;
        mButton.setTextSize(buttonTextSize);

        int strokeSize = Math.round(4.0f * factorPoint);
        // The stroke scales with height like the list padding, and the border color is read again
        // on each layout.
        mScrollViewDrawable.setStroke(strokeSize, mBorderColor);
    }
}
