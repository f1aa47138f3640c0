/*
 * Shows a button in a typeface loaded from the assets once and then shared by every instance.
 */
package com.jaltetix.customview.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;

/**
 * A button in the app's own typeface, read once from assets.
 */
public class CustomFontButton extends AppCompatButton {

    private static final String FONT_ASSET = "fonts/button_font.ttf";
    /**
     * Null until the first button is built. Later buttons reuse this Typeface instead of reading
     * the asset file again.
     */
    private static Typeface sTypeface;

    public CustomFontButton(Context context) {
        super(context);
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        }
        setTypeface(sTypeface);
    }
}
