/*
 * Decides whether restoring purchases should be offered, and records the portrait screen size and
 * tablet flag once at construction. Restore starts available when the issues-are-free resource is
 * false, and otherwise falls back to the stored paid status. inspectMagazinesStatus can later turn
 * it on when any magazine has a price.
 */
package com.jaltetix.manager;

import android.content.Context;
import android.graphics.Point;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import java.util.List;

public class JAppSettings {
    private boolean mRestoreAvailable;
    private Context mContext;
    private Point mScreenSizePortraitPoint = new Point();
    private boolean isTablet;

    public JAppSettings(Context context) {
        this.mContext = context;
        initPaidStatusInfo();
        this.mScreenSizePortraitPoint = DeviceMetricsUtils.getPortraitDeviceDisplayMetrics();
        this.isTablet = DeviceMetricsUtils.isTablet();
    }

    private void initPaidStatusInfo() {
        // Example: with is_magazine_issues_free true this starts false, so the stored paid flag
        // decides.
        mRestoreAvailable = !mContext.getResources().getBoolean(R.bool.is_magazine_issues_free);
        if (!mRestoreAvailable) {
            boolean keyPaidInStore = SharedPreferenceUtils.getPaidStatus();
            mRestoreAvailable = keyPaidInStore;
        }
    }

    public boolean isRestoreAvailable() {
        return mRestoreAvailable;
    }

    public void inspectMagazinesStatus(List<Magazine> magazines) {
        // Once true, the flag is never reset, so later calls do nothing.
        if (!mRestoreAvailable) {
            // any paid magazine marks the app as paid
            for (Magazine magazine : magazines) {
                // Zero-priced magazines are skipped; the first nonzero price saves the paid status
                // and stops the scan, while an empty list leaves the flag unchanged.
                if (magazine.getInAppPrice() == 0) {
                    continue;
                } else {
                    SharedPreferenceUtils.setPaidStatus();
                    mRestoreAvailable = true;
                    break;
                }
            }
        }
    }

    public Point getScreenSizePortraitPoint() {
        return mScreenSizePortraitPoint;
    }

    public boolean isTablet() {
        return isTablet;
    }
}
