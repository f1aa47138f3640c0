/*
 * Hotspot that plays a video in the PopupVideoImpl activity. When offline, it only triggers the
 * callback's no-connection prompt. When online, it hides the tab page indicator and starts the
 * activity. The parsed URL goes under the "imageUrl" extra key, so the receiving activity must
 * read that same key.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.PopupVideoImpl;
import com.jaltetix.utils.NetworkUtils;

public class HotspotPopupVideo extends HighLightMediaElement {

    /**
     * Set only by the three-argument constructor, because getParsedURL is called only when the
     * hotspot is tapped.
     */
    private HotSpotActiveData mHotSpotActiveData;

    public HotspotPopupVideo(Context context) {
        super(context);
    }

    public HotspotPopupVideo(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
        mHotSpotActiveData = activeData;
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            String parsedVideoURL = mHotSpotActiveData.getParsedURL();
            mSizeDetailBox.getDesignElementCallback().hideTabPageIndicatorFromElement();
            Intent intent = new Intent(getContext(), PopupVideoImpl.class);
            intent.putExtra("imageUrl", parsedVideoURL);
            getContext().startActivity(intent);
        }
    }
}
