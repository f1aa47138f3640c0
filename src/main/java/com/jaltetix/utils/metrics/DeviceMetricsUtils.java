package com.jaltetix.utils.metrics;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jaltetix.JaltetixApplication;

/**
 * Screen facts read from the application's resources.
 */
public final class DeviceMetricsUtils {

    /** Tablet layouts start at this smallest width (the sw720dp qualifier). */
    private static final int TABLET_SMALLEST_WIDTH_DP = 720;

    private DeviceMetricsUtils() {
    }

    private static Resources resources() {
        return JaltetixApplication.getContext().getResources();
    }

    public static boolean isTablet() {
        return resources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    /** Width and height of the display in pixels, in the current orientation. */
    public static Point getDeviceDisplayMetrics() {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The display size as if held in portrait: x the shorter side, y the longer one. */
    public static Point getPortraitDeviceDisplayMetrics() {
        Point size = getDeviceDisplayMetrics();
        return new Point(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }

    public static int getDisplayWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeightMinusStatus() {
        Resources res = resources();
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = statusBarId > 0 ? res.getDimensionPixelSize(statusBarId) : 0;
        return res.getDisplayMetrics().heightPixels - statusBar;
    }

    /** The theme's action bar height in pixels. */
    public static int getActionBarHeight() {
        TypedValue value = new TypedValue();
        JaltetixApplication.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, resources().getDisplayMetrics());
    }
}
