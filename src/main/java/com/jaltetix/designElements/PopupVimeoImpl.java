/*
 * Activity that plays a Vimeo video in a popup WebView. launch starts it with the video id.
 * getContentView builds a WebView that loads an inline page with a Vimeo iframe and wires up a
 * chrome client. That client's fullscreen callback switches window flags, orientation and toolbar
 * visibility. The WebViewClient keeps navigation in the view and, on Lollipop and later, injects a
 * script from the assets that starts playback once the page finishes loading.
 */
package com.jaltetix.designElements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jaltetix.R;
import com.jaltetix.activity.PopupMediaActivity;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PopupVimeoImpl extends PopupMediaActivity {
    private static final String MIMETYPE = "text/html";
    private static final String ENCODING = "UTF-8";

    private WebView mWebView;
    private CustomWebChromeClient mChromeClient;

    /**
     * open the Vimeo popup for the given video id
     * @param context
     * @param videoId
     */
    public static void launch(final Context context, final String videoId) {
        if (context != null) {
            final Intent intent = new Intent(context, PopupVimeoImpl.class);
            // The video id travels under the extra key "imageUrl".
            intent.putExtra("imageUrl", videoId);
            context.startActivity(intent);
        }
    }

    /**
     * JavaScript is needed for the iframe player and for the script injected in onPageFinished.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getContentView() {
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        mWebView.setLayoutParams(layoutParams);
        final Toolbar toolbar = findViewById(R.id.toolbar);

        final ProgressViewStub progressViewStub = ProgressViewStub.create(mContentView);

        final CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient(mContentView, progressViewStub);
        // Entering fullscreen sets the fullscreen and keep-screen-on flags, dims system UI, forces
        // landscape and hides the toolbar; leaving clears each of these.
        customWebChromeClient.setOnFullscreenCallBack((isFullScreen) -> {
            if (isFullScreen) {
                // While fullscreen, a touch toggles the toolbar between shown and gone.
                customWebChromeClient.setOnFullScreenTouchEventListener(() -> toolbar.setVisibility(toolbar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mWebView.bringToFront();
                toolbar.setVisibility(View.GONE);
            } else {
                // Drops the toggle listener so touches outside fullscreen leave the toolbar alone.
                customWebChromeClient.setOnFullScreenTouchEventListener(null);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().setAttributes(attrs);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                toolbar.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(customWebChromeClient);
        // Kept so onBackPressed can ask the client to leave fullscreen first.
        mChromeClient = customWebChromeClient;
        mWebView.setWebViewClient(new InsideWebViewClient());

        mWebView.loadData(getHtmlString(), MIMETYPE, ENCODING);
        return mWebView;
    }

    @NonNull
    private String parseVimeoScript() {
        StringBuilder vimeoInputString = new StringBuilder();
        try {
            // Reads the asset line by line and joins the lines with no separator; on IOException
            // it returns whatever was read so far.
            InputStream inputStream = getAssets().open("vimeoAutoplayJS");
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
            while (true) {
                String str = in.readLine();
                if (str == null) {
                    break;
                }
                vimeoInputString.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vimeoInputString.toString();
    }

    @Override
    public void onBackPressed() {
        // Back leaves a fullscreen video first; otherwise it closes the popup.
        if (mChromeClient == null || !mChromeClient.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Every navigation stays in this WebView, and returning true stops the system from
            // handing it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (VersionUtils.isHigherEqualToLollipop()) {
                // The script looks up the iframe by the id "video", which must match the id in
                // getHtmlString.
                view.loadUrl(getVimeoJS());
            }
        }
    }

    @NonNull
    private String getHtmlString() {
        // The id is HTML-encoded before it goes into the iframe src attribute.
        return "<html><head><style>body, html {width: 100%; height: 100%; margin: 0; padding: 0}</style><meta name=\"viewport\" content=\"initial-scale=1.0\"></head><body style='margin:0px;padding:0px;'><div><iframe src=\"https://player.vimeo.com/video/" +
                TextUtils.htmlEncode(mURL) + "?title=0&fullscreen=0\" id=\"video\" width=\"100%\" height=\"100%\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></div></body></html>";
    }

    @NonNull
    private String getVimeoJS() {
        return "javascript:" + parseVimeoScript() + "var iframe = document.getElementById('video'); var player = new Vimeo.Player(iframe);" +
                "player.play();";
    }
}
