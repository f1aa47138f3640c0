package com.jaltetix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A drawable on every API level, vector drawables included.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        return AppCompatResources.getDrawable(context, id);
    }
}
