/*
 * Lays out a single row holding a phone-number field and a submit button inside a white ViewGroup.
 * onMeasure derives the row height and both widths from the given width and height using integer
 * percentages and a padding capped at 15 px. onLayout places the field and then the button, offset
 * by that padding, and sets text size and the border stroke from the row's bottom edge. Colours
 * come from the constructor, with defaults otherwise. Pressing back while the keyboard is open
 * clears the field's focus.
 */
package com.jaltetix.designElements.plugins.callback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.jaltetix.R;
import com.jaltetix.customview.CustomEditText;
import com.jaltetix.interfaces.EditTextBackPressedListener;
import com.jaltetix.utils.KeyboardUtils;

public class CallbackPluginView extends ViewGroup implements EditTextBackPressedListener {

    private static final float FACTOR_POINT = 8.4f;
    /**
     * The defaults apply only to the Context-only constructor; the other constructor overwrites
     * all four colours.
     */
    private static final int DEFAULT_BUTTON_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_BUTTON_COLOR = 0xFFED1E79;
    private static final int DEFAULT_TEXT_COLOR = 0xFF111111;
    private static final int DEFAULT_BORDER_COLOR = 0xFFB3B3B3;

    @ColorInt
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    @ColorInt
    private int mTextColor = DEFAULT_TEXT_COLOR;
    @ColorInt
    private int mButtonColor = DEFAULT_BUTTON_COLOR;
    @ColorInt
    private int mButtonTextColor = DEFAULT_BUTTON_TEXT_COLOR;

    /**
     * Character count of the button label. onMeasure uses it to estimate the button width as half
     * the row height per character.
     */
    private int mButtonTextCount;

    private CustomEditText mNumberEditText;
    private Button mCallbackButton;

    private GradientDrawable mNumberDrawable;

    /**
     * The product is rounded first and then integer-divided by 100, truncating the result:
     * percent(359, 10) gives 3590 / 100 = 35, not 36.
     */
    private static int percent(int value, float percent) {
        return Math.round(value * percent) / 100;
    }

    private static int getPadding(int min) {
        return percent(min, 10f);
    }

    CallbackPluginView(Context context) {
        super(context);
        init(context);
    }

    CallbackPluginView(Context context, @ColorInt int borderColor, @ColorInt int textColor, @ColorInt int buttonColor, @ColorInt int buttonTextColor) {
        super(context);
        mBorderColor = borderColor;
        mTextColor = textColor;
        mButtonColor = buttonColor;
        mButtonTextColor = buttonTextColor;
        init(context);
    }

    @Nullable
    String getNumberText() {
        return mNumberEditText.getText().toString();
    }

    public void setNumberText(@Nullable String text) {
        mNumberEditText.setText(text);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        if (mNumberEditText != null) mNumberEditText.clearFocus();
        KeyboardUtils.closeKeyBoard(getContext(), this);
    }

    void clearNumberTextField() {
        if (mNumberEditText != null) mNumberEditText.setText("");
    }

    void setCallbackButtonClickListener(@Nullable OnClickListener onClickListener) {
        if (mCallbackButton != null) mCallbackButton.setOnClickListener(onClickListener);
    }

    /**
     * After this, onMeasure, onLayout and getNumberText would dereference null fields, so the view
     * must already be detached.
     */
    void onDestroy() {
        clearNumberTextField();
        setCallbackButtonClickListener(null);
        mNumberEditText = null;
        mCallbackButton = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so an UNSPECIFIED parent that passes 0 gives
        // zero or negative child sizes.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int min = Math.min(width, height);
        // Worked example for width 600 and height 80: min is 80, percent(80, 10) is 8, so padding
        // is 8.
        final int padding = Math.min(getPadding(min), 15);

        // percent(600, 10) is 60, so rowHeight is min(80, 60) - 8 = 52.
        final int rowHeight = Math.min(height, percent(width, 10f)) - padding;
        // For a 6-character label this gives 6 * 52 / 2 = 156, capped at 35% (210), minus padding:
        // 148.
        final int buttonWidth = mButtonTextCount * rowHeight / 2;
        final int callbackButtonWidth = Math.min(buttonWidth, percent(width, 35F)) - padding;
        final int remainingWidth = width - callbackButtonWidth;
        // The remaining width is 452, capped at 65% (390), minus padding: 382 for the number
        // field.
        final int numberWidth = Math.min(remainingWidth, percent(width, 65F)) - padding;

        mNumberEditText.measure(MeasureSpec.makeMeasureSpec(numberWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        mCallbackButton.measure(MeasureSpec.makeMeasureSpec(callbackButtonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        final int min = Math.min(width, height);
        final int padding = Math.min(getPadding(min), 15);

        // Continuing the example, the field spans x 8 to 390 and y 8 to 60.
        final int l1 = padding;
        final int t1 = padding;
        final int r1 = l1 + mNumberEditText.getMeasuredWidth();
        final int b1 = t1 + mNumberEditText.getMeasuredHeight();
        mNumberEditText.layout(l1, t1, r1, b1);

        final int l2 = r1 + padding;
        final int t2 = padding;
        final int r2 = l2 + mCallbackButton.getMeasuredWidth();
        final int b2 = t2 + mCallbackButton.getMeasuredHeight();
        // The right edge is pulled in by the padding, so the button is drawn 140 px wide (398 to
        // 538), narrower than its measured 148.
        mCallbackButton.layout(l2, t2, r2 - padding, b2);

        // b2 is padding plus row height (60 in the example), so the text size becomes 60 / 6 = 10
        // sp.
        setFonts(b2);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        final String strButton = context.getString(R.string.plugin_callback_submit_btn);
        mButtonTextCount = strButton.length();
        createNumberText(context, mTextColor);
        createCallbackButton(context, strButton, mButtonColor, mButtonTextColor);
    }

    private void createNumberText(Context context, int textColor) {
        mNumberEditText = new CustomEditText(context);
        mNumberEditText.setBackListener(this);
        mNumberEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNumberEditText.setBackgroundResource(R.drawable.shape_image_border);
        mNumberEditText.setGravity(Gravity.CENTER_VERTICAL);
        mNumberEditText.setHint(R.string.plugin_callback_placeholder_number);
        // Stops the keyboard from switching to its full-screen extract editor in landscape.
        mNumberEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The phone keyboard can produce symbols such as '+', which CallBackPlugin rejects as an
        // invalid number.
        mNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mNumberEditText.setTextColor(textColor);
        mNumberEditText.setHintTextColor(textColor);
        // The border resource must inflate to a GradientDrawable, or this cast throws. setFonts
        // uses it to draw the border stroke, on this field's own copy of the shared drawable.
        mNumberDrawable = (GradientDrawable) mNumberEditText.getBackground().mutate();
        addView(mNumberEditText);
    }

    private void createCallbackButton(Context context, String text, @ColorInt int buttonColor, @ColorInt int textColor) {
        mCallbackButton = new Button(context);
        mCallbackButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCallbackButton.setText(text);
        mCallbackButton.setGravity(Gravity.CENTER);
        // This zero padding is replaced by 10 px horizontal padding in setFonts on each layout.
        mCallbackButton.setPadding(0, 0, 0, 0);
        mCallbackButton.setTextColor(textColor);
        mCallbackButton.setBackgroundColor(buttonColor);
        addView(mCallbackButton);
    }

    private void setFonts(int height) {
        float textSize = height / 6f;
        mNumberEditText.setTextSize(textSize);
        mCallbackButton.setTextSize(textSize);
        // The 4 px border stroke is reapplied to the mutated copy of the drawable on every layout
        // pass.
        mNumberDrawable.setStroke(4, mBorderColor);
        mNumberEditText.setPadding(10, 0, 10, 0);
        mCallbackButton.setPadding(10, 0, 10, 0);
    }

    @Override
    public void onImeBack() {
        // The field registered this view as its back listener, so a back press while the keyboard
        // is open drops focus from the field.
        mNumberEditText.clearFocus();
    }
}
