/*
 * Hotspot that, when tapped, opens a dialer for its link through a chooser whose title comes from
 * resources; ACTION_DIAL fills in the number without placing the call.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;

public class HotspotCall extends HighLightMediaElement {

    public HotspotCall(Context context) {
        super(context);
    }

    public HotspotCall(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        // A null or empty link makes the tap do nothing, so no chooser appears.
        if (!TextUtils.isEmpty(mLink)) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(mLink));
            String title = getContext().getString(R.string.call_chooser_title);
            // Wrapping the intent in a chooser lets the user pick the dialer app each time.
            getContext().startActivity(Intent.createChooser(callIntent, title));
        }
    }
}
