/*
 * Hotspot that shows an image in the PopupImageImpl activity. When offline, it only asks the
 * callback to show the no-connection prompt. When online, it hides the tab page indicator through
 * the callback and starts the activity with the parsed URL as the "imageUrl" extra.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.PopupImageImpl;
import com.jaltetix.utils.NetworkUtils;

public class HotspotPopupImage extends HighLightMediaElement {

    /**
     * Set only by the three-argument constructor; the parsed URL is read from it each time the
     * hotspot is tapped.
     */
    private HotSpotActiveData mHotSpotActiveData;

    public HotspotPopupImage(Context context) {
        super(context);
    }

    public HotspotPopupImage(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
        mHotSpotActiveData = activeData;
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            String parsedImageURL = mHotSpotActiveData.getParsedURL();
            mSizeDetailBox.getDesignElementCallback().hideTabPageIndicatorFromElement();
            Intent intent = new Intent(getContext(), PopupImageImpl.class);
            intent.putExtra("imageUrl", parsedImageURL);
            getContext().startActivity(intent);
        }
    }
}
