/*
 * Opens a link in a Chrome Custom Tab when the Chrome package is installed, and otherwise in the
 * app's own WebViewActivity, which receives the link as the "content" extra.
 */
package com.jaltetix.designElements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.jaltetix.R;
import com.jaltetix.activity.WebViewActivity;
import com.jaltetix.utils.PackageUtils;

public class ChromeTabManager {

    public static void startTab(Context context, String link) {
        boolean isChromeTabAvailable = PackageUtils.isPackageAvailable(context, "com.android.chrome");

        if (!isChromeTabAvailable) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("content", link);
            context.startActivity(intent);
        } else {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.addDefaultShareMenuItem();
            intentBuilder.setShowTitle(true);
            intentBuilder.enableUrlBarHiding();
            intentBuilder.setStartAnimations(context, R.anim.slide_in_new, R.anim.slide_out_old);
            intentBuilder.setExitAnimations(context, R.anim.slide_in_old, R.anim.slide_out_new);

            CustomTabsIntent customTabsIntent = intentBuilder.build();

            // Setting the package on the intent makes launchUrl open the tab in Chrome instead of
            // in whichever browser the system would choose. That matches the availability check
            // above.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(context, Uri.parse(link));
        }
    }
}
