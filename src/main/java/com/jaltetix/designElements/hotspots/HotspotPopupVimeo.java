/*
 * Hotspot that plays a Vimeo video. When offline, it triggers the callback's no-connection prompt.
 * When online, it takes the video id from its link and hands it to VimeoManager, which chooses the
 * popup, app or browser route.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.VimeoManager;
import com.jaltetix.utils.NetworkUtils;

public final class HotspotPopupVimeo extends HighLightMediaElement {

    public HotspotPopupVimeo(Context context) {
        super(context);

    }

    public HotspotPopupVimeo(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);

    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
           // Takes the text after the first colon, so "x:123" gives "123"; with no colon the whole
           // link is passed.
           String videoId = mLink.substring((mLink.indexOf(":") + 1));
            VimeoManager.playVimeoVideo(getContext(), videoId);
        }
    }
}
