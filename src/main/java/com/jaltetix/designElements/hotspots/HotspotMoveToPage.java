/*
 * Hotspot that jumps to another page, reading the target index from its link and passing it to the
 * design element callback.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;

public class HotspotMoveToPage extends HighLightMediaElement {

    public HotspotMoveToPage(Context context) {
        super(context);
    }

    public HotspotMoveToPage(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        // Drops the first character and every "]", so "[12]" becomes "12" and then index 12. If
        // what remains is not an integer, parseInt throws NumberFormatException.
        String pageIndex = mLink.substring(1).replace("]", "");
        int index = Integer.parseInt(pageIndex);
        mSizeDetailBox.getDesignElementCallback().jumpToPageFromElement(index);
    }
}
