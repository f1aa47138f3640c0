/*
 * Hotspot that starts the subscription flow. When online, it calls subscriptionFromElement on the
 * design element callback. When offline, it calls promptNoConnectionFromElement instead, so the
 * flow is never started without a connection.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.utils.NetworkUtils;

public class HotspotSubscription extends HighLightMediaElement {

    public HotspotSubscription(Context context) {
        super(context);
    }

    public HotspotSubscription(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            mSizeDetailBox.getDesignElementCallback().subscriptionFromElement();
        }
    }

}
