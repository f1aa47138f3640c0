/*
 * Starts playback of a YouTube video from its key. When the YouTube app package is installed, the
 * key goes to PopupYoutubeActivity. When it is not, the user sees a long toast asking to install
 * the app, and the watch page opens in a Chrome tab. The public method does nothing when the
 * context is null or the key is empty. A private variant sends a view intent straight to the
 * YouTube app instead of opening the popup.
 */
package com.jaltetix.designElements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltetix.R;
import com.jaltetix.activity.PopupYoutubeActivity;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.PackageUtils;

public final class YoutubeManager {

    private static final String YOUTUBE_BASE_URL = "https://www.youtube.com/watch?v=";

    /**
     * Plays the youtube video in a popup, or in the browser if the youtube app is missing
     *
     * @param context     - calling activity context
     * @param videoURLKey - youtube video key
     */
    public static void playYoutubeVideo(Context context, String videoURLKey) {
        if (context != null && !TextUtils.isEmpty(videoURLKey)) {
            final String youtubeAppPackageName = "com.google.android.youtube";
            boolean isYoutubeInstalled = PackageUtils.isPackageAvailable(context, youtubeAppPackageName);
            if (isYoutubeInstalled) {
                PopupYoutubeActivity.launch(context,videoURLKey);
            } else {
                showAppInstallMessage(context);
                ChromeTabManager.startTab(context, YOUTUBE_BASE_URL + videoURLKey);
            }

        }
    }

    private void playVideoWithYouTubeApp(Context context, String videoURLKey) {
        if (context != null && !TextUtils.isEmpty(videoURLKey)) {
            String url = YOUTUBE_BASE_URL + videoURLKey;
            final String youtubeAppPackageName = "com.google.android.youtube";
            boolean isYoutubeInstalled = PackageUtils.isPackageAvailable(context, youtubeAppPackageName);
            if (isYoutubeInstalled) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Limits the intent to the YouTube package, so only that app opens the watch URL.
                videoIntent.setPackage(youtubeAppPackageName);
                context.startActivity(videoIntent);
            } else {
                showAppInstallMessage(context);
                ChromeTabManager.startTab(context, url);
            }
        }
    }
    /**
     * Reads the install message from resources, shows it as a long toast and logs it at info level
     * after the prefix "Warning!". The context must not be null, and both callers check this
     * before calling.
     */
    private static void showAppInstallMessage(Context context) {
        String errorMessage = context.getString(R.string.youtube_install_message);
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        LogUtils.i("Warning!" + errorMessage);
    }
}
