/*
 * Hotspot that plays a YouTube video through YoutubeManager when online, or triggers the
 * callback's no-connection prompt when offline. The video id is cut from its link each time the
 * hotspot is tapped.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.YoutubeManager;
import com.jaltetix.utils.NetworkUtils;

public final class HotspotPopupYouTube extends HighLightMediaElement {
    public HotspotPopupYouTube(Context context) {
        super(context);
    }

    public HotspotPopupYouTube(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            YoutubeManager.playYoutubeVideo(getContext(), getYoutubeVideoId());
        }
    }

    /**
     * Returns the text after the first colon, up to the first "|", so "x:abc|15" gives "abc". With
     * no colon the cut starts at index 0. An empty id, as from "x:|15", makes YoutubeManager do
     * nothing.
     */
    private String getYoutubeVideoId() {
        String videoId = mLink.substring((mLink.indexOf(":") + 1));
        if (videoId.contains("|")) {
            // split video youtube id
            String[] videoIDArray = videoId.split("\\|");
            videoId = videoIDArray[0];
        }
        return videoId;
    }
}
