/*
 * Lays out the form as three stacked fields with a submit button in the bottom-right corner. Every
 * size is derived from a factor of width / 1000, so the whole form scales with its width. init
 * must be called after inflation and before the first measure pass, since it looks up the children
 * that onMeasure and onLayout use; until it has run, onLayout does nothing. Pressing back in a
 * field, or calling clearAllFocus, removes focus from all three fields.
 */
package com.jaltetix.designElements.plugins.feedback;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltetix.R;
import com.jaltetix.customview.CustomEditText;
import com.jaltetix.interfaces.EditTextBackPressedListener;
import com.jaltetix.utils.KeyboardUtils;

public class FeedBackPluginInnerView extends ViewGroup implements EditTextBackPressedListener {
    @ColorInt
    private int mBorderColor;

    /**
     * Length of the button label, read once in init; the button is 50 width units wide per
     * character.
     */
    private int mButtonTextCount;

    private CustomEditText mNameEditText;
    private CustomEditText mEmailEditText;
    private CustomEditText mFeedbackEditText;
    private Button mButton;

    /**
     * Mutated copies of each field background, so the stroke changes in setFonts affect only that
     * field and not other views sharing the same drawable.
     */
    private GradientDrawable mNameDrawable;
    private GradientDrawable mEmailDrawable;
    private GradientDrawable mFeedbackDrawable;

    private boolean isInitializedComplete;

    public FeedBackPluginInnerView(Context context) {
        super(context);
    }

    public FeedBackPluginInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackPluginInnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FeedBackPluginInnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(@ColorInt int borderColor, @ColorInt int textColor, @ColorInt int buttonColor, @ColorInt int buttonTextColor) {
        mBorderColor = borderColor;

        mNameEditText = findViewById(R.id.name_editText);
        mNameEditText.setTextColor(textColor);
        mNameEditText.setBackListener(this);
        // Assumes the field background in the layout is a GradientDrawable; any other type throws
        // here.
        mNameDrawable = (GradientDrawable) mNameEditText.getBackground().mutate();

        mEmailEditText = findViewById(R.id.email_editText);
        mEmailEditText.setTextColor(textColor);
        mEmailEditText.setBackListener(this);
        mEmailDrawable = (GradientDrawable) mEmailEditText.getBackground().mutate();

        mFeedbackEditText = findViewById(R.id.feedback_editText);
        mFeedbackEditText.setTextColor(textColor);
        mFeedbackEditText.setBackListener(this);
        mFeedbackDrawable = (GradientDrawable) mFeedbackEditText.getBackground().mutate();

        mButton = findViewById(R.id.feedback_submit_btn);
        mButton.setTextColor(buttonTextColor);
        mButton.setBackgroundColor(buttonColor);
        mButtonTextCount = mButton.getText().length();

        isInitializedComplete = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isInitializedComplete) {
            final int fullEffectWidth = r - l;
            // Example: width 500 gives factor 0.5, padding round(11) = 11 and a gap of round(31.5)
            // = 32 between fields.
            final float factorPoint = getFactorPoint(fullEffectWidth);
            final int padding = getPadding(factorPoint);
            final int emptyArea = Math.round(63 * factorPoint);


            // Each field is measured at width minus twice the padding, so this right edge equals
            // width minus padding and is shared by every child.
            final int fullElementRightPosition = padding + mNameEditText.getMeasuredWidth();
            // Text size, stroke and inner padding are reapplied on every layout so they follow the
            // current width.
            setFonts(factorPoint);

            // name
            int fullElementTopPosition = padding;
            int fullElementBottomPosition = fullElementTopPosition + mNameEditText.getMeasuredHeight();
            mNameEditText.layout(padding, fullElementTopPosition, fullElementRightPosition, fullElementBottomPosition);

            // email
            fullElementTopPosition = fullElementBottomPosition + emptyArea;
            fullElementBottomPosition = fullElementTopPosition + mEmailEditText.getMeasuredHeight();

            mEmailEditText.layout(padding, fullElementTopPosition, fullElementRightPosition, fullElementBottomPosition);

            // feedback
            fullElementTopPosition = fullElementBottomPosition + emptyArea;
            fullElementBottomPosition = fullElementTopPosition + mFeedbackEditText.getMeasuredHeight();

            mFeedbackEditText.layout(padding, fullElementTopPosition, fullElementRightPosition, fullElementBottomPosition);

            // button
            fullElementTopPosition = b - mButton.getMeasuredHeight() - padding;
            fullElementBottomPosition = b - padding;

            final int buttonLeftPosition = fullEffectWidth - padding - mButton.getMeasuredWidth();
            // The right edge, width minus padding, equals buttonLeftPosition plus the button's
            // measured width, so the button keeps its measured size.
            mButton.layout(buttonLeftPosition, fullElementTopPosition, fullElementRightPosition, fullElementBottomPosition);
        }
    }


    private int getPadding(float factorPoint) {
        return Math.round(22 * factorPoint);
    }

    private float getFactorPoint(int fullEffectWidth) {
        // One width unit is one thousandth of the view width, the scale for every size constant in
        // this class.
        return fullEffectWidth / 1000f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int fullEffectWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int fullEffectHeight = MeasureSpec.getSize(heightMeasureSpec);

        final float factorPoint = getFactorPoint(fullEffectWidth);
        final int padding = getPadding(factorPoint);

        // Example at width 1000: padding 22, fields 956 wide, name and email 85 tall, feedback 304
        // tall, and a six-character label gives a 300-wide button.
        final int fullElementWidth = fullEffectWidth - (padding * 2);
        final int elementHeight = Math.round(85 * factorPoint);
        final int feedbackHeight = Math.round(304 * factorPoint);
        final int buttonWidth = Math.round(mButtonTextCount * factorPoint * 50);

        mNameEditText.measure(MeasureSpec.makeMeasureSpec(fullElementWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(elementHeight, MeasureSpec.EXACTLY));

        mEmailEditText.measure(MeasureSpec.makeMeasureSpec(fullElementWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(elementHeight, MeasureSpec.EXACTLY));

        mFeedbackEditText.measure(MeasureSpec.makeMeasureSpec(fullElementWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(feedbackHeight, MeasureSpec.EXACTLY));

        mButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(elementHeight, MeasureSpec.EXACTLY));

        // Takes the spec sizes whatever their mode; the parent always passes EXACTLY.
        setMeasuredDimension(fullEffectWidth, fullEffectHeight);
    }


    private void setFonts(float factorPoint) {
        // setTextSize(float) interprets the value as scaled pixels, so 22 width units become the
        // text size.
        final float textSize = factorPoint * 22;
        mNameEditText.setTextSize(textSize);
        mEmailEditText.setTextSize(textSize);
        mFeedbackEditText.setTextSize(textSize);
        mButton.setTextSize(textSize);

        final int strokeSize = Math.round(4 * factorPoint);
        mNameDrawable.setStroke(strokeSize, mBorderColor);
        mEmailDrawable.setStroke(strokeSize, mBorderColor);
        mFeedbackDrawable.setStroke(strokeSize, mBorderColor);

        final int paddingSize = Math.round(20 * factorPoint);
        mNameEditText.setPadding(paddingSize, 0, paddingSize, 0);
        mEmailEditText.setPadding(paddingSize, 0, paddingSize, 0);
        mFeedbackEditText.setPadding(paddingSize, 0, paddingSize, 0);
    }

    public EditText getNameEditText() {
        return mNameEditText;
    }

    public EditText getEmailEditText() {
        return mEmailEditText;
    }

    public EditText getFeedbackEditText() {
        return mFeedbackEditText;
    }

    public Button getButton() {
        return mButton;
    }

    /**
     * Registered on each field in init as its back listener.
     */
    @Override
    public void onImeBack() {
        mNameEditText.clearFocus();
        mEmailEditText.clearFocus();
        mFeedbackEditText.clearFocus();
    }

    /**
     * Closes the keyboard through the name field, then clears focus on all three fields.
     */
    public void clearAllFocus() {
        KeyboardUtils.closeKeyBoard(getContext(), mNameEditText);
        onImeBack();
    }
}
