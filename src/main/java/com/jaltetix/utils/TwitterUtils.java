package com.jaltetix.utils;

import com.jaltetix.constants.TwitterConstants;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationFactory;

/**
 * Twitter sign-in with twitter4j (OAuth 1.0a): a request token, whose authentication URL
 * OAuthActivity shows, then the access token for the verifier it returns. Twitter's OAuth URLs go
 * through the server setting. Both calls use the network: call them off the main thread.
 */
public final class TwitterUtils {

    static {
        // twitter4j's own default configuration (which RequestToken uses for its URLs) is this one
        System.setProperty("twitter4j.configurationFactory", AppConfigurationFactory.class.getName());
    }

    private static final TwitterUtils INSTANCE = new TwitterUtils();

    private Twitter mTwitter;
    private RequestToken mRequestToken;

    private TwitterUtils() {
    }

    public static TwitterUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A new request token, null if Twitter could not give one.
     */
    public synchronized RequestToken getRequestToken() {
        try {
            mRequestToken = twitter().getOAuthRequestToken(TwitterConstants.TWITTER_CALLBACK_URL);
        } catch (TwitterException | IllegalStateException e) {
            LogUtils.e("Twitter: no request token: " + e.getMessage());
            mRequestToken = null;
        }
        return mRequestToken;
    }

    /**
     * The access token (with the user's id and screen name) for the last request token and the
     * verifier OAuthActivity returned; null if Twitter refused it.
     */
    public synchronized AccessToken getAccessToken(String verifier) {
        try {
            return twitter().getOAuthAccessToken(mRequestToken, verifier);
        } catch (TwitterException | IllegalStateException e) {
            LogUtils.e("Twitter: no access token: " + e.getMessage());
            return null;
        }
    }

    /**
     * Forgets the tokens, for a new sign-in after logout.
     */
    public synchronized void reset() {
        mTwitter = null;
        mRequestToken = null;
    }

    private Twitter twitter() {
        if (mTwitter == null) {
            mTwitter = new TwitterFactory(configuration()).getInstance();
        }
        return mTwitter;
    }

    private static Configuration configuration() {
        String api = "https://api.twitter.com/oauth/";
        return new ConfigurationBuilder()
                .setOAuthConsumerKey(TwitterConstants.TWITTER_CONSUMER_KEY)
                .setOAuthConsumerSecret(TwitterConstants.TWITTER_CONSUMER_SECRET)
                .setOAuthRequestTokenURL(ServerSetting.url(api + "request_token"))
                .setOAuthAuthorizationURL(ServerSetting.url(api + "authorize"))
                .setOAuthAuthenticationURL(ServerSetting.url(api + "authenticate"))
                .setOAuthAccessTokenURL(ServerSetting.url(api + "access_token"))
                .build();
    }

    /**
     * twitter4j's default configuration, named by its system property
     * twitter4j.configurationFactory: the app's, made anew on each call.
     */
    public static final class AppConfigurationFactory implements ConfigurationFactory {
        @Override
        public Configuration getInstance() {
            return configuration();
        }

        @Override
        public Configuration getInstance(String configTreePath) {
            return configuration();
        }

        @Override
        public void dispose() {
        }
    }
}
