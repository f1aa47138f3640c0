/*
 * Base activity that, on creation, copies the current configuration orientation into the
 * application. While resumed, it keeps an orientation sensor listener running that stores the
 * latest known angle in currentDegree, and the public isResumed flag mirrors the resume and pause
 * state.
 */
package com.jaltetix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

public class ParentActivity extends AppCompatActivity {

    /**
     * Set true at the end of onResume and false before super.onPause, so it is already false for
     * the rest of the pause.
     */
    public boolean isResumed = false;
    protected Fragment mDialogFragment;
    private OrientationEventListener mOrientationListener;
    /**
     * Last known sensor angle in degrees, 0 to 359; it stays 0 until the first known reading.
     */
    private int currentDegree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported, for example, when
                // the device lies flat. It is never stored.
                if (orientation != ORIENTATION_UNKNOWN && orientation != currentDegree) {
                    currentDegree = orientation;
                }
            }
        };

        // Only landscape and portrait are recorded; any other value leaves the application's
        // stored orientation unchanged.
        if (JaltetixApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            JaltetixApplication.setPageOrientation(Configuration.ORIENTATION_LANDSCAPE);
        else if (JaltetixApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            JaltetixApplication.setPageOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    protected void setActivityOrientation() {
        // Tablets keep their requested orientation; every other device is locked to portrait.
        if (!DeviceMetricsUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void startSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener runs only between onResume and onPause, where it is disabled again.
        mOrientationListener.enable();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
        mOrientationListener.disable();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
