package com.jaltetix.constants;

/**
 * Twitter sign-in: the app's consumer credentials, the callback URL the sign-in page ends on, the
 * extras OAuthActivity uses and the keys of the Twitter tokens in the default preferences.
 */
public final class TwitterConstants {

    /** The app's Twitter consumer credentials (plain values here: the stub server takes any). */
    public static final String TWITTER_CONSUMER_KEY = "archidom-consumer-key";
    public static final String TWITTER_CONSUMER_SECRET = "archidom-consumer-secret";
    /** Twitter redirects here with the verifier once the user has signed in. */
    public static final String TWITTER_CALLBACK_URL = "oauth://archidom-twitter";

    /** Extra of OAuthActivity's intent: the authentication URL to show. */
    public static final String STRING_EXTRA_AUTHENTICATION_URL = "AuthencationUrl";
    /** Extra of OAuthActivity's result, and query parameter of the callback URL: the verifier. */
    public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
    public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";

    private TwitterConstants() {
    }
}
