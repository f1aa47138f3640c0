package com.jaltetix.asynctask;

import static com.jaltetix.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltetix.StubServerRule;
import com.jaltetix.activity.OAuthActivity;
import com.jaltetix.constants.TwitterConstants;
import com.jaltetix.utils.TwitterUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Twitter sign-in: request token, the sign-in page, and the verifier it hands back. */
@RunWith(RobolectricTestRunner.class)
public class TwitterAuthenticateTaskTest {

    @Rule
    public final StubServerRule mServer = new StubServerRule();

    @Test
    public void opensTheSignInPageWhichReturnsTheVerifier() throws Exception {
        TwitterUtils.getInstance().reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new TwitterAuthenticateTask(host).execute();
        assertTrue(idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(OAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = started.intent.getStringExtra(TwitterConstants.STRING_EXTRA_AUTHENCATION_URL);
        assertTrue(url, url.startsWith(mServer.getOrigin() + "/oauth/authenticate?oauth_token="));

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
    }
}
