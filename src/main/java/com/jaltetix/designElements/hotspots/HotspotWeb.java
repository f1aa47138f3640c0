package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.ChromeTabManager;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.utils.NetworkUtils;

import java.net.URLDecoder;

public class HotspotWeb extends HighLightMediaElement {

    public HotspotWeb(Context context) {
        super(context);
    }

    public HotspotWeb(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        // When offline, the no-connection prompt is shown and no tab opens.
        if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            // The method getDecodedString() is used to decode the URL
            // that contains utf charset
            String decodedLink = getDecodedString(mLink);
            // The decoded link is opened, not mLink as stored.
            ChromeTabManager.startTab(getContext(), decodedLink);
        }
    }

    /**
     * Decodes percent escapes as UTF-8, so "a%20b" becomes "a b" and "+" becomes a space. On
     * failure it logs the stack trace and returns the link as it is.
     */
    private String getDecodedString(String link) {
        String decoded = link;
        try {
            decoded = URLDecoder.decode(link, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }

}
