/*
 * Hotspot that opens an email chooser addressed to the recipient held in its link, using a SENDTO
 * intent with a mailto URI and a chooser title from resources.
 */
package com.jaltetix.designElements.hotspots;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.HotSpotActiveData;
import com.jaltetix.designElements.HighLightMediaElement;
import com.jaltetix.designElements.MediaElement;

public class HotspotMailTo extends HighLightMediaElement {

    public HotspotMailTo(Context context) {
        super(context);
    }

    public HotspotMailTo(@NonNull Context context, @NonNull HotSpotActiveData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
    }

    @Override
    protected void onHighLightMediaClick(int pointX, int pointY) {
        String emailTo = mLink.substring((mLink.indexOf(":") + 1));
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
        String emailTitle = getContext().getString(R.string.mail_chooser_title);
        getContext().startActivity(Intent.createChooser(emailIntent, emailTitle));
    }
}
