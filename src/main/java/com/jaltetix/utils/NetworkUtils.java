/*
 * Process-wide connectivity helper. init creates the single instance, which registers a
 * connectivity-change receiver that posts a NetworkStateEvent with the current state to RxBus.
 * isConnected and getInstance need init to have run first, since ourInstance is null until then.
 */
package com.jaltetix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;

public final class NetworkUtils {
    private ConnectivityManager mManager;
    private Context mContext;
    private static NetworkUtils ourInstance;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RxBus.getDefault().post(new RxEventsBox.NetworkStateEvent(isConnected()));
        }
    };

    public static void init(Context context) {
        ourInstance = new NetworkUtils(context);
    }

    public static NetworkUtils getInstance() {
        return ourInstance;
    }

    private NetworkUtils(Context context) {
        mContext = context;
        // The manager comes from the application context, not the context passed in.
        mManager = (ConnectivityManager) JaltetixApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected() {
        NetworkInfo activeNetwork = ourInstance.mManager.getActiveNetworkInfo();
        // A network that is still coming up counts as connected.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }
}
