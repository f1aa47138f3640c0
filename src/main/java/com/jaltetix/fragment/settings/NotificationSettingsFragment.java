/*
 * Binds three switches to the stored notification settings and, on any change, hands all three
 * values to NotificationSettingsManager. The switches sit in an array in the same order as the
 * stored array, so index i in one matches index i in the other. Offline, a change shows the
 * no-connection dialog but the switch keeps its new position.
 */
package com.jaltetix.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.R;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.notifications.NotificationSettingsManager;
import com.jaltetix.utils.NetworkUtils;

/**
 * The three push notification settings: new issue, subscription expiry, app update. Each change
 * goes to the server (offline it goes nowhere); the page opens with the settings the server last
 * accepted.
 */
public class NotificationSettingsFragment extends DialogParentFragment {

    private SwitchCompat[] mSwitches;

    public static NotificationSettingsFragment newFragment() {
        return new NotificationSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupPageToolbar(view, R.string.notification_settings_title);
        // The order of NotificationSettingsManager's array: new issue, subscription expiry, app update
        mSwitches = new SwitchCompat[]{
                (SwitchCompat) view.findViewById(R.id.switch_new_issue),
                (SwitchCompat) view.findViewById(R.id.switch_subscription_expire),
                (SwitchCompat) view.findViewById(R.id.switch_app_update)};
        // The checked states are set before the listeners are attached, so filling the page from
        // storage sends nothing. Attaching first could send the settings on every open. The saved
        // array must hold at least three values, or the loop throws.
        boolean[] saved = SharedPreferenceUtils.getNotificationsSettingsParams();
        for (int i = 0; i < mSwitches.length; i++) {
            mSwitches[i].setChecked(saved[i]);
            mSwitches[i].setOnCheckedChangeListener((button, isChecked) -> sendSettings());
        }
    }

    private void sendSettings() {
        if (!NetworkUtils.isConnected()) {
            showNoInternetDialog();
            return;
        }
        // Each change sends the full set, not only the switch that moved. Turning off app update
        // while the other two are on sends true, true, false.
        boolean[] settings = new boolean[mSwitches.length];
        for (int i = 0; i < mSwitches.length; i++) {
            settings[i] = mSwitches[i].isChecked();
        }
        NotificationSettingsManager.getInstance().sendNotificationSettings(settings);
    }
}
