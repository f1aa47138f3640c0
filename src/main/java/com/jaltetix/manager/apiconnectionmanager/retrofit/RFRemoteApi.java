/*
 * Declares the calls for several web scripts. Most go through the shared "gateway.php?" path,
 * whose work is chosen by a req value. Others go to a plugin-action script, to account and login
 * scripts, to social authorize scripts, and to media lookups. Every method returns a Call that has
 * not run yet; its URL resolves against the base URL of the Retrofit instance that creates this
 * interface. So the same method can reach different hosts, depending on how that instance was
 * built.
 */
package com.jaltetix.manager.apiconnectionmanager.retrofit;

import com.jaltetix.data.Banners;
import com.jaltetix.data.MagazineSetList;
import com.jaltetix.data.accountSettings.AccountSettings;
import com.jaltetix.data.accountSettings.NotificationToken;
import com.jaltetix.data.accountSettings.NotificationsSettings;
import com.jaltetix.data.accountSettings.PrivateMagazineAccess;
import com.jaltetix.data.accountSettings.Status;
import com.jaltetix.data.accountSettings.loginsecstr.Full_LoginSecStr;
import com.jaltetix.data.category.Full_TypesCategories;
import com.jaltetix.data.inapppurchase.Full_InAppPurchase;
import com.jaltetix.data.inapppurchase.RestorePurchase;
import com.jaltetix.data.magazinedata.MagazineMetaData;
import com.jaltetix.data.magazinedata.SoundCloudDo;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginRequestResult;
import com.jaltetix.data.magazinedata.activedata.plugins.RatingRequestResult;
import com.jaltetix.data.magazinedata.boughtmagazineData.Full_BoughtMagazine;
import com.jaltetix.data.magazinedata.ipadtabs.Full_IpadTabs;
import com.jaltetix.data.magazinedata.magazineListCount.Full_MagazineListCount;
import com.jaltetix.data.magazinedata.magazinelist.Full_MagazineList;
import com.jaltetix.data.magazinedata.magazinemobilefull.Full_MagazineMobileFull;
import com.jaltetix.data.magazinedata.subscriptiondata.FullSubscription;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RFRemoteApi {

    /**
     * This and the other absolute URLs (SOCIAL_BASE, VIMEO_BASE_PATH, SOUND_CLOUD_BASE) are not
     * used by any annotation in this interface.
     */
    String PRIVACY_BASE = "https://www.magazines.example/en/";
    String PRIVACY_GATEWAY = "privacy?onlyhtml";
    String TERM_OF_SERVICES_GATEWAY = "terms?onlyhtml";
    String FACEBOOK_GATEWAY = "facebook/authorize_ios.php?";
    String TWITTER_GATEWAY = "twitter/authorize_ios.php?";
    String SOCIAL_BASE = "https://www.magazines.example/auth/";
    /**
     * POST_SUBSCRIBE, POST_CALLBACK and the names from POST_GET_RATING to SEND_COMMENT are not
     * used by any annotation here.
     */
    String POST_SUBSCRIBE = "subscribe";
    String URL = "url";
    String CLIENT_ID = "client_id";
    String POST_CALLBACK = "callback";
    /**
     * Form keys are case-sensitive and differ per script. createAccount and forgotPassword send
     * E_Mail and Password, but login sends psName and psPassword, so swapping these constants
     * changes which field the server receives.
     */
    String EMAIL = "E_Mail";
    String PASSWORD = "Password";
    String USER_EMAIL = "psName";
    String USER_NAME = "name";
    String USER_PASSWORD = "psPassword";
    String USER_ID = "userID";
    String SECSTR = "secStr";
    String FULL_NAME = "FullName";
    /**
     * isAjax=true is part of the relative URL, so it is sent as a query parameter even though
     * these calls post forms.
     */
    String CREATE_ACCOUNT_GATEWAY = "WebsiteGateway/registration.php?isAjax=true";
    String FORGOT_PASSWORD_PATH = "WebsiteGateway/requirepass.php?isAjax=true";
    String CHANGE_PASSWORD_GATEWAY = "update-settings.php?section=password";
    String CURRENT_PASSWORD = "current_password";
    String NEW_PASSWORD = "new_password";
    String CONFIRM_PASSWORD = "confirm_password";
    String LOGIN_GATEWAY = "WebsiteGateway/Login.php?isAjax=true";
    String SOUND_CLOUD_GATEWAY = "resolve.json?";
    String POST_GET_RATING = "getRating";
    String POST_RATE = "rate";
    String POST_FEEDBACK = "postFeecback";
    String GET_SHOUT_BOX_LAST_COMMENTS = "getLastComments";
    String SEND_COMMENT = "sendComment";
    String PLUGIN_ACTION_GATEWAY = "/Frontend/WebService/pluginAction.php?";
    String FUNCTION = "function";
    String ID = "ID";
    String UID = "uID";
    String PARAMS = "params";
    String VIMEO_BASE_PATH = "http://vimeo.com/api/v2/video/";
    String VIMEO_GATEWAY = ".json";
    String SOUND_CLOUD_BASE = "https://api.soundcloud.com/";
    String REQ = "req";
    /**
     * Many methods share this path and differ only in their req value and in the result type they
     * declare, so which class the response is parsed into depends on the method called.
     */
    String GATEWAY = "gateway.php?";
    String LANG = "lang";

    @FormUrlEncoded
    @POST(PLUGIN_ACTION_GATEWAY)
    Call<PluginRequestResult> postPluginAction(
            @Field(FUNCTION) String function,
            @Field(ID) String id,
            @Field(UID) String uid,
            @Field(PARAMS) String params);

    /**
     * The link goes into the path with ".json" added after it, so "12345" becomes "12345.json"
     * relative to the base. A slash inside link is encoded as %2F.
     */
    @GET("{link}" + VIMEO_GATEWAY)
    Call<String> getVimeoAttributes(@Path(value = "link") String link);

    /**
     * A null lng leaves out the lang parameter; url and clientId are encoded as query values.
     */
    @GET(SOUND_CLOUD_GATEWAY)
    Call<SoundCloudDo> getSoundCloudTrackId(@Query(URL) String url,
                                            @Query(CLIENT_ID) String clientId,
                                            @Query(LANG) String lng);

    /**
     * A Call<String> needs a converter on the Retrofit instance that can produce a String from the
     * body.
     */
    @GET(PRIVACY_GATEWAY)
    Call<String> getPrivacyPolicyContent();

    @GET(TERM_OF_SERVICES_GATEWAY)
    Call<String> getTermOfServicesContent();

    /**
     * Sends the same three fields as socialTwitterJLogin; only the script path differs.
     */
    @FormUrlEncoded
    @POST(FACEBOOK_GATEWAY)
    Call<AccountSettings> socialFBJLogin(@Field(USER_ID) String userId,
                                         @Field(USER_NAME) String name,
                                         @Field(SECSTR) String secString);

    @FormUrlEncoded
    @POST(TWITTER_GATEWAY)
    Call<AccountSettings> socialTwitterJLogin(@Field(USER_ID) String userId,
                                              @Field(USER_NAME) String name,
                                              @Field(SECSTR) String secString);

    @FormUrlEncoded
    @POST(CREATE_ACCOUNT_GATEWAY)
    Call<Status> createAccount(@Field(FULL_NAME) String name,
                               @Field(EMAIL) String email,
                               @Field(PASSWORD) String password);

    @FormUrlEncoded
    @POST(LOGIN_GATEWAY)
    Call<AccountSettings> login(@Field(USER_EMAIL) String email,
                                @Field(USER_PASSWORD) String password);

    @FormUrlEncoded
    @POST(FORGOT_PASSWORD_PATH)
    Call<Status> forgotPassword(@Field(EMAIL) String email);

    @FormUrlEncoded
    @POST(CHANGE_PASSWORD_GATEWAY)
    Call<Status> changePassword(@Field(CURRENT_PASSWORD) String currentPassword,
                                @Field(NEW_PASSWORD) String newPassword,
                                @Field(CONFIRM_PASSWORD) String confirmPassword);

    /**
     * These POSTs to GATEWAY send req in the form body and no lang, unlike the GET variants, which
     * put both in the query.
     */
    @FormUrlEncoded
    @POST(GATEWAY)
    Call<PrivateMagazineAccess> magazinePassword(@Field(REQ) String password);

    @FormUrlEncoded
    @POST(GATEWAY)
    Call<MagazineMetaData> getMagazineMetadata(@Field(REQ) String req);

    /**
     * Hits the same script as postPluginAction with the same four fields, but parses the reply as
     * RatingRequestResult.
     */
    @FormUrlEncoded
    @POST(PLUGIN_ACTION_GATEWAY)
    Call<RatingRequestResult> postGetRatingAction(@Field(FUNCTION) String getRatingFunction,
                                                  @Field(ID) String magazineId,
                                                  @Field(UID) String uId,
                                                  @Field(PARAMS) String params);

    @FormUrlEncoded
    @POST(GATEWAY)
    Call<NotificationsSettings> getNotificationSettings(@Field(REQ) String subscription);

    /**
     * The GET gateway calls from here on put req and lang in the query string; a null language
     * leaves lang out.
     */
    @GET(GATEWAY)
    Call<Full_MagazineList> getSingleMagazineIssueList(@Query(REQ) String req, @Query(LANG) String language);
    
    @GET(GATEWAY)
    Call<Full_MagazineList> getFeaturedMagazineList(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_MagazineListCount> getMagazineIssueCount(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_IpadTabs> getIpadTabsMagazineList(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_MagazineList> getMagazineList(@Query(REQ) String req, @Query(LANG) String language);

    /**
     * The only GET gateway call without a lang parameter.
     */
    @GET(GATEWAY)
    Call<MagazineSetList> getMagazineSetListMobile(@Query(REQ) String req);

    @GET(GATEWAY)
    Call<Full_BoughtMagazine> getBoughtMagazineIds(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_MagazineList> getMagazineListWithSelectedCategory(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_TypesCategories> getTypesWithTranslatedCategories(@Query(REQ) String req, @Query(LANG) String language);

    @FormUrlEncoded
    @POST(GATEWAY)
    Call<NotificationToken> getNotificationToken(@Field(REQ) String updateTokenNotificationSettings);

    /**
     * The productId argument is sent under the key req, not under a separate product key.
     */
    @GET(GATEWAY)
    Call<RestorePurchase> restorePurchase(@Query(REQ) String productId, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_InAppPurchase> regInAppPurchase(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_MagazineMobileFull> getMagazineMobileFull(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Banners> getBanner(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<FullSubscription> getSubscriptions(@Query(REQ) String req, @Query(LANG) String language);

    @GET(GATEWAY)
    Call<Full_LoginSecStr> getLoginSecStr(@Query(REQ) String req, @Query(LANG) String language);

}
