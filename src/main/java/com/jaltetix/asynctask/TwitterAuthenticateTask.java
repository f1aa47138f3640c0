/*
 * Gets a Twitter request token from TwitterUtils on a background thread, then on the main thread
 * opens OAuthActivity with the token's authentication URL as an extra. That activity is started
 * for a result with request code 3. A null token ends the flow with nothing shown. The context is
 * held weakly, and if it is gone no activity starts.
 */
package com.jaltetix.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.activity.OAuthActivity;
import com.jaltetix.constants.TwitterConstants;
import com.jaltetix.utils.TwitterUtils;

import java.lang.ref.WeakReference;

import twitter4j.auth.RequestToken;

/**
 * Task for authentication user through a twitter
 */
public class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {
    private WeakReference<Context> mRefContext;

    public TwitterAuthenticateTask(Context refContext) {
        mRefContext = new WeakReference<>(refContext);
    }

    @Override
    protected RequestToken doInBackground(String... params) {
        return TwitterUtils.getInstance().getRequestToken();
    }

    @Override
    protected void onPostExecute(RequestToken requestToken) {
        if (requestToken == null) {
            return;
        }
        // The intent is built with the application context but started from the referenced
        // context, which must be an Activity for the cast to succeed.
        Intent intent = new Intent(JaltetixApplication.getContext(), OAuthActivity.class);
        intent.putExtra(TwitterConstants.STRING_EXTRA_AUTHENTICATION_URL, requestToken.getAuthenticationURL());
        Context refContext = mRefContext.get();
        if (refContext != null) {
            ((Activity) refContext).startActivityForResult(intent, 3);
        }
    }
}
