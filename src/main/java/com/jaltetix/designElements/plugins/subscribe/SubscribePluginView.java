/*
 * Lays out an email input on the left and a subscribe button on the right in one row, sizing both
 * from the size this view is offered. Either constructor stores the colours and calls init, which
 * creates both children and records the button label length that onMeasure uses to size the
 * button. onLayout places the children from their measured sizes and then sets text size, border
 * stroke and padding from the laid-out height. onDestroy releases both children, and afterwards
 * the view must not be measured or laid out again, because both passes dereference them without a
 * check.
 */
package com.jaltetix.designElements.plugins.subscribe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.jaltetix.R;
import com.jaltetix.customview.CustomEditText;
import com.jaltetix.interfaces.EditTextBackPressedListener;
import com.jaltetix.utils.KeyboardUtils;

class SubscribePluginView extends ViewGroup implements EditTextBackPressedListener {
    /**
     * Colours are packed ARGB ints; these defaults apply when the one-argument constructor is
     * used.
     */
    private static final int DEFAULT_BORDER_COLOR = 0xFFB3B3B3;
    private static final int DEFAULT_TEXT_COLOR = 0xFF111111;
    private static final int DEFAULT_BUTTON_COLOR = 0xFFED1E79;
    private static final int DEFAULT_BUTTON_TEXT_COLOR = 0xFFFFFFFF;

    private static final float FACTOR_POINT = 8.4f;

    private
    @ColorInt
    int mBorderColor = DEFAULT_BORDER_COLOR;
    private
    @ColorInt
    int mTextColor = DEFAULT_TEXT_COLOR;
    private
    @ColorInt
    int mButtonColor = DEFAULT_BUTTON_COLOR;
    private
    @ColorInt
    int mButtonTextColor = DEFAULT_BUTTON_TEXT_COLOR;

    private CustomEditText mEmailEditText;
    private GradientDrawable mEmailDrawable;
    private Button mSubscribeButton;
    /**
     * Character count of the button label, read once in init; onMeasure multiplies it by half the
     * row height to estimate the button width.
     */
    private int mButtonTextCount;

    SubscribePluginView(Context context) {
        super(context);
        init(context);
    }

    SubscribePluginView(Context context, @ColorInt int borderColor,
                        @ColorInt int textColor,
                        @ColorInt int buttonColor,
                        @ColorInt int buttonTextColor) {
        super(context);
        mBorderColor = borderColor;
        mTextColor = textColor;
        mButtonColor = buttonColor;
        mButtonTextColor = buttonTextColor;
        init(context);
    }

    /**
     * Multiplies and rounds first, then divides by 100 with integer division, so percent(1000, 10)
     * gives 10000 / 100 = 100 and percent(15, 10) gives 150 / 100 = 1.
     */
    private static int percent(int number, float percent) {
        return (Math.round(number * percent)) / 100;
    }

    private static int getPadding(int size) {
        return percent(size, 10);
    }

    @Nullable
    String getEmailText() {
        return mEmailEditText.getText().toString();
    }

    public void setEmailText(@Nullable String emailText) {
        mEmailEditText.setText(emailText);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        if (mEmailEditText != null) {
            mEmailEditText.clearFocus();
        }
        KeyboardUtils.closeKeyBoard(getContext(), this);
    }

    void clearEmailTextField() {
        if (mEmailEditText != null) {
            mEmailEditText.setText("");
        }
    }

    void setSubscribeButtonClickListener(@Nullable OnClickListener listener) {
        if (mSubscribeButton != null) {
            mSubscribeButton.setOnClickListener(listener);
        }
    }

    /**
     * Clears the text, detaches the click listener and drops both child references; call it only
     * when the view is being discarded, since onMeasure, onLayout and onImeBack use these fields
     * without null checks.
     */
    void onDestroy() {
        clearEmailTextField();
        setSubscribeButtonClickListener(null);
        mEmailEditText = null;
        mSubscribeButton = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Padding is 10 percent of the shorter side, capped at 15 px. With 1000 x 200 it is 20,
        // capped to 15. The row height is min(200, 100) - 15 = 85. For a 9-character label the
        // button is min(9 * 85 / 2 = 382, 350) - 15 = 335, and the field is min(1000 - 335, 650) -
        // 15 = 635.
        int padding = Math.min(getPadding(Math.min(width, height)), 15);
        int elementHeight = Math.min(height, percent(width, 10)) - padding;
        int buttonWidth = Math.min(mButtonTextCount * elementHeight / 2, percent(width, 35)) - padding;
        int elementWidth = Math.min(width - buttonWidth, percent(width, 65)) - padding;

        mEmailEditText.measure(
                MeasureSpec.makeMeasureSpec(elementWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(elementHeight, MeasureSpec.EXACTLY));

        mSubscribeButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(elementHeight, MeasureSpec.EXACTLY));

        // The view keeps the sizes from the specs whatever their mode, so it always fills what the
        // parent offers.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Recomputes the same padding as onMeasure from the final bounds, so both passes agree
        // when the laid-out size equals the measured size.
        int padding = Math.min(getPadding(Math.min(width, height)), 15);

        // Child coordinates are relative to this view; in the 1000 x 200 example the field spans
        // 15..650 across and 15..100 down.
        right = padding + mEmailEditText.getMeasuredWidth();
        bottom = padding + mEmailEditText.getMeasuredHeight();
        mEmailEditText.layout(padding, padding, right, bottom);

        // The button starts one padding right of the field, at 665. Its right edge is pulled in by
        // another padding, to 1000 - 15 = 985, so it is laid out narrower than measured.
        left = padding + right;
        right = left + mSubscribeButton.getMeasuredWidth();
        bottom = padding + mSubscribeButton.getMeasuredHeight();
        mSubscribeButton.layout(left, padding, right - padding, bottom);

        // Font size follows the button's laid-out bottom edge, so a bottom of 100 gives a text
        // size of about 16.7.
        setFonts(bottom);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);

        // The label comes from resources, so its length, and with it the button width, varies with
        // the locale.
        String text = context.getString(R.string.plugin_subscribe_submit_btn);
        mButtonTextCount = text.length();
        createEmailText(context, mTextColor);
        createSubscribeButton(context, text, mButtonColor, mButtonTextColor);
    }

    private void createEmailText(Context context, @ColorInt int textColor) {
        mEmailEditText = new CustomEditText(context);
        mEmailEditText.setBackListener(this);
        mEmailEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEmailEditText.setBackgroundResource(R.drawable.shape_image_border);
        mEmailEditText.setGravity(Gravity.CENTER_VERTICAL);
        mEmailEditText.setHint(R.string.plugin_subscribe_placeholder_email);
        mEmailEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEmailEditText.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailEditText.setTextColor(textColor);
        mEmailEditText.setHintTextColor(textColor);
        // mutate gives this field its own copy of the background, so the stroke set in setFonts
        // leaves other users of the drawable resource unchanged; the cast needs shape_image_border
        // to be a GradientDrawable.
        mEmailDrawable = (GradientDrawable) mEmailEditText.getBackground().mutate();
        addView(mEmailEditText);
    }

    private void createSubscribeButton(Context context, String text, @ColorInt int buttonColor,
                                       @ColorInt int buttonTextColor) {
        mSubscribeButton = new Button(context);
        mSubscribeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mSubscribeButton.setText(text);
        mSubscribeButton.setGravity(Gravity.CENTER);
        mSubscribeButton.setPadding(0, 0, 0, 0);
        mSubscribeButton.setTextColor(buttonTextColor);
        mSubscribeButton.setBackgroundColor(buttonColor);
        addView(mSubscribeButton);
    }

    private void setFonts(int h) {
        // The single-argument setTextSize takes scaled pixels, so the pixel height divided by six
        // is applied as sp.
        float fontSize = h / 6F;
        mEmailEditText.setTextSize(fontSize);
        mSubscribeButton.setTextSize(fontSize);

        // The border is a 4 px stroke in the configured colour, set again on every layout pass.
        mEmailDrawable.setStroke(4, mBorderColor);
        mEmailEditText.setPadding(10, 0, 10, 0);
        mSubscribeButton.setPadding(10, 0, 10, 0);
    }

    /**
     * Called through the back listener registered in createEmailText, so the back key on the
     * keyboard also takes focus off the field.
     */
    @Override
    public void onImeBack() {
        mEmailEditText.clearFocus();
    }
}
