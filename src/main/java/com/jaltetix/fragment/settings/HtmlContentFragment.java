/*
 * Shows one of two legal pages, terms of service or privacy policy, in a WebView. The page is
 * chosen by the PAGE_ID argument, which indexes the asset table, the title table and PageTypeEnum,
 * so all three must stay in the same order. When a connection is reported, the page is fetched as
 * a string through RemoteApiManager, viewport and style markup is injected, and the result is
 * loaded. When the request fails or the device is offline, the bundled asset copy is loaded
 * instead. The toolbar's back icon leaves the page through the inherited flipBack.
 */
package com.jaltetix.fragment.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.DrawableUtils;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HtmlContentFragment extends DialogParentFragment {
    public static final String PAGE_ID = "PAGE_ID";
    /**
     * Argument holding a pixel height for the root layout; it is applied on tablets only.
     */
    public static final String KEY_HEIGHT = "HEIGHT";
    /**
     * Index 0 is the terms page and index 1 the privacy page, matching TITLE_IDS and the
     * PageTypeEnum order.
     */
    private static final String[] cachedHtmlPages = {"terms_service.html", "privacy_policy.html"};
    private static final int[] TITLE_IDS = {R.string.tos_title, R.string.privacy_policy_title};

    private RemoteApiManager remoteApiManager;
    private WebView webView;
    private ProgressViewStub mProgressViewStub;
    /**
     * Stays 0, the terms page, when no arguments are given.
     */
    private int pageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteApiManager = new RemoteApiManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = view.findViewById(R.id.root_layout);
        mProgressViewStub = ProgressViewStub.create(frameLayout);
        LinearLayout layout = view.findViewById(R.id.layout_container);
        // The WebView is created in code and appended to layout_container rather than declared in
        // the layout.
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        layout.addView(webView);
        webView.getSettings().setJavaScriptEnabled(false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            if (DeviceMetricsUtils.isTablet() && bundle.containsKey(KEY_HEIGHT)) {
                frameLayout.getLayoutParams().height = bundle.getInt(KEY_HEIGHT);
            }
            pageId = bundle.getInt(PAGE_ID);
        }

        // Any pageId outside 0..1 throws ArrayIndexOutOfBoundsException here, in callFactory or
        // asset lookup, before the title is set.
        loadContent();
        setupTitle(view);
        setupToolbar(view);
    }

    private void setupTitle(View view) {
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText(TITLE_IDS[pageId]);
    }

    private void setupToolbar(View view) {
        Toolbar toolBar = view.findViewById(R.id.toolbar);
        Drawable drawable = DrawableUtils.getDrawable(getContext(), R.drawable.ic_dialog_back);
        toolBar.setNavigationIcon(drawable);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView != null) {
                    flipBack(false);
                }
            }
        });
    }

    private void loadWebView(String htmlData) {
        webView.setVisibility(View.VISIBLE);
        // With a null base URL the page's relative links resolve against about:blank.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }

    private void loadFromAsset() {
        webView.loadUrl("file:///android_asset/" + cachedHtmlPages[pageId]);
    }

    Callback<String> htmlCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            mProgressViewStub.hideProgress();
            // A null or empty body, which Retrofit also gives for non-2xx responses, loads nothing
            // and does not fall back to the asset.
            if (response != null && !TextUtils.isEmpty(response.body())) {
                StringBuilder htmlBuilder = new StringBuilder(response.body());
                int closingHeadPos = htmlBuilder.indexOf("</head>");
                // The markup goes in just ahead of the closing head tag so it lands inside the
                // head element, or at the start of a page that has none.
                htmlBuilder.insert(Math.max(closingHeadPos, 0), getPolicyStyle());
                loadWebView(htmlBuilder.toString());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            mProgressViewStub.hideProgress();
            // Any transport failure falls back to the bundled copy.
            loadFromAsset();
        }
    };

    private void loadContent() {
        if (NetworkUtils.isConnected()) {
            mProgressViewStub.showProgress();
            Call<String> call = callFactory(pageId);
            call.enqueue(htmlCallback);
            // Kept in the inherited mCalls list along with the fragment's other requests.
            mCalls.add(call);
        } else {
            loadFromAsset();
        }
    }

    private Call<String> callFactory(int pageId) {
        // pageId is used as the enum ordinal, so 0 selects the terms request and 1 the privacy
        // request; an out-of-range id throws from values() before the switch.
        switch (PageTypeEnum.values()[pageId]) {
            case TERM_OF_SERVICES:
                return remoteApiManager.getTermOfServicesContent();
            case PRIVACY_POLICY:
                return remoteApiManager.getPrivacyPolicyContent();
            default:
                throw new RuntimeException("Unknown page ID!");
        }
    }

    private String getPolicyStyle() {
        String color;
        // Tablets get a white background with dark text, and phones a dark background with light
        // text.
        if (DeviceMetricsUtils.isTablet()) {
            color = "   body {min-width: 100%;background-color: rgb(255, 255, 255); color: rgb(21, 27, 38)}\n";
        } else {
            color = "   body {min-width: 100%;background-color: rgb(21, 27, 38); color: rgb(233, 233, 233)}\n";
        }
        return ""
                + "<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' />\n" +
                "<style>\n" +
                color +
                "   h1 {font-size: 14px;} \n" +
                "   h2 {font-size: 12px;} \n" +
                "   p {font-size: 10px;} \n" +
                "strong {font-size: 12px;} \n" +
                ".container {padding: 0;}\n" +
                ".j-content {overflow: auto;}\n" +
                "@media only screen and (max-device-width: 5000px){.container{ width:90%;;}}\n" +
                "</style>";
    }

    /**
     * The constant order must match the two arrays above, since pageId indexes all three.
     */
    public enum PageTypeEnum {
        TERM_OF_SERVICES,
        PRIVACY_POLICY
    }
}
