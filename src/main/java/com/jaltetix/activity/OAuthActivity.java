package com.jaltetix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.constants.TwitterConstants;

/**
 * Twitter sign-in page: shows the authentication URL of its intent and, when Twitter redirects to
 * the app's callback URL, finishes with the verifier as result (RESULT_OK). Leaving it with back
 * gives RESULT_CANCELED.
 */
public class OAuthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(TwitterConstants.TWITTER_CALLBACK_URL)) {
                    return false;
                }
                String verifier = Uri.parse(url).getQueryParameter(TwitterConstants.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
                setResult(verifier == null ? RESULT_CANCELED : RESULT_OK,
                        new Intent().putExtra(TwitterConstants.URL_PARAMETER_TWITTER_OAUTH_VERIFIER, verifier));
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(TwitterConstants.STRING_EXTRA_AUTHENTICATION_URL));
    }
}
