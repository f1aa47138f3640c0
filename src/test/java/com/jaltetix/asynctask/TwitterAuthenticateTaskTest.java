package com.jaltetix.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltetix.activity.OAuthActivity;
import com.jaltetix.constants.TwitterConstants;
import com.jaltetix.utils.ServerSetting;
import com.jaltetix.utils.TwitterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Twitter sign-in: request token, the sign-in page, and the verifier it hands back. */
@RunWith(RobolectricTestRunner.class)
public class TwitterAuthenticateTaskTest {

    @Test
    public void opensTheSignInPageWhichReturnsTheVerifier() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, server.getOrigin());
        try {
            TwitterUtils.getInstance().reset();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new TwitterAuthenticateTask(host).execute();
            ShadowActivity.IntentForResult started;
            long deadline = System.currentTimeMillis() + 10_000;
            while ((started = shadowOf(host).getNextStartedActivityForResult()) == null) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, started.requestCode);
            assertEquals(OAuthActivity.class.getName(), started.intent.getComponent().getClassName());
            String url = started.intent.getStringExtra(TwitterConstants.STRING_EXTRA_AUTHENCATION_URL);
            assertTrue(url, url.startsWith(server.getOrigin() + "/oauth/authenticate?oauth_token="));

            OAuthActivity page = Robolectric.buildActivity(OAuthActivity.class, started.intent).setup().get();
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            // signing in on that page ends in a redirect to the app's callback
            String callback = new OkHttpClient.Builder().followRedirects(false).build()
                    .newCall(new Request.Builder().url(url).build()).execute().header("Location");
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            String verifier = shadowOf(page).getResultIntent()
                    .getStringExtra(TwitterConstants.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
            assertEquals(300101L, TwitterUtils.getInstance().getAccessToken(verifier).getUserId());
        } finally {
            System.clearProperty(ServerSetting.PROPERTY);
            server.stop();
        }
    }
}
