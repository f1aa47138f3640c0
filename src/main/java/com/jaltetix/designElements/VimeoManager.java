/*
 * Opens a Vimeo video by its key. On KitKat or later the key goes to PopupVimeoImpl. On older
 * systems a player URL is built and opened in the Vimeo app if that package is installed, or in a
 * Chrome tab if it is not. Both methods do nothing when the context is null or the key is empty,
 * so callers need no checks of their own.
 */
package com.jaltetix.designElements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltetix.utils.PackageUtils;
import com.jaltetix.utils.VersionUtils;

public final class VimeoManager {

    private static final String VIMEO_BASE_URL = "http://player.vimeo.com/video/";

    /**
     * Plays the vimeo video in a popup or in the vimeo app
     *
     * @param context     - calling activity context
     * @param videoURLKey - vimeo video key
     */
    public static void playVimeoVideo(Context context, String videoURLKey) {
        if (context != null && !TextUtils.isEmpty(videoURLKey)) {
            if (VersionUtils.isHigherEqualToKitKat()) {
                PopupVimeoImpl.launch(context, videoURLKey);
            } else {
                playVideoWithVimeoApp(context, videoURLKey);
            }
        }
    }

    private static void playVideoWithVimeoApp(Context context, String videoURLKey) {
        if (context != null && !TextUtils.isEmpty(videoURLKey)) {
            String url = VIMEO_BASE_URL + videoURLKey + "?rel=0";
            // Vimeo's package name
            String vimeoPackageName = "com.vimeo.android.videoapp";
            boolean isVimeoInstalled = PackageUtils.isPackageAvailable(context, vimeoPackageName);
            if (isVimeoInstalled) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Limits the view intent to the Vimeo package, so no other app resolves the link.
                videoIntent.setPackage(vimeoPackageName);
                context.startActivity(videoIntent);
            } else {
                ChromeTabManager.startTab(context, url);
            }
        }
    }

}
