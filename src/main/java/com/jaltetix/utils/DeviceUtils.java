/*
 * Static device helpers: orientation read from the resource configuration, whether the VM heap
 * limit reaches 128 MB, free storage formatted for display, and locking and releasing an
 * activity's screen orientation.
 */
package com.jaltetix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;

import java.io.File;

public class DeviceUtils {
    /**
     * Throws so that even a reflective instantiation fails.
     */
    private DeviceUtils() {
        throw new RuntimeException("Unable to instantiate " + getClass());
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // 128 MB
    public static boolean isCurrentHeapSizeOverBorderSize() {
        // maxMemory is the most heap the VM will try to use; the long literal keeps 134,217,728 in
        // long arithmetic.
        return Runtime.getRuntime().maxMemory() >= 128L * 1024 * 1024;
    }

    public static String getAvailableStorageSize(Context context, boolean withSD) {
        long availableSizeInBytes = 0;
        File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);

        // Sums free space over every app-specific external files directory, skipping null entries
        // for volumes that are not mounted; an empty or null array falls back to internal storage.
        if (withSD) {
            if (externalStorageFiles != null && externalStorageFiles.length > 0) {
                for (File file : externalStorageFiles) {
                    if (file != null) {
                        availableSizeInBytes += file.getFreeSpace();
                    }
                }
            } else { // sdcard is absent
                availableSizeInBytes = getInternalStorageSize(context);
            }
        } else {
            availableSizeInBytes = getInternalStorageSize(context);
        }

        // Renders the byte count as a short localized size string, such as "1.2 GB".
        return Formatter.formatShortFileSize(context, availableSizeInBytes);
    }

    private static long getInternalStorageSize(Context context) {
        File internalStorageFile = context.getFilesDir();

        return internalStorageFile.getFreeSpace();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public static void lockOrientation(Activity activity){
        if (activity != null) {
            // From API 18, LOCKED pins whatever orientation is current. Earlier versions map the
            // current state to plain landscape or portrait, so a reversed orientation is locked
            // unreversed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                activity.setRequestedOrientation(isLandscape(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    public static void restoreOrientation(Activity activity){
        if (activity != null) {
            // UNSPECIFIED lets the system choose again, undoing lockOrientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
