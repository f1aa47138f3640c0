/*
 * Builds the requests the app sends to its remote web services and returns them as Retrofit Call
 * objects, leaving execution to the caller. Most catalogue, purchase, notification and metadata
 * methods assemble an XML request body and wrap it through getQuery in an Envelope with an
 * optional token header. They then pass it, often with the lang field, to the API that
 * Factory.getRemoteApiService returns for the shop base URL. Account, social-login, plugin and
 * media methods pass plain parameters instead. The instance keeps two mutable fields, count and
 * lang, that several requests read.
 */
package com.jaltetix.manager.apiconnectionmanager;

import android.annotation.SuppressLint;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.data.Banners;
import com.jaltetix.data.MagazineSetList;
import com.jaltetix.data.RegInAppRequestModel;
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
import com.jaltetix.data.magazinedata.magazinelist.Full_MagazineList;
import com.jaltetix.data.magazinedata.magazinemobilefull.Full_MagazineMobileFull;
import com.jaltetix.data.magazinedata.subscriptiondata.FullSubscription;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.factory.Factory;
import com.jaltetix.manager.apiconnectionmanager.retrofit.RFRemoteApi;
import com.jaltetix.utils.Encryption;
import com.jaltetix.utils.billing.Purchase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Each method only builds a Call. A Retrofit Call can run only once, so a caller must request a
 * new one, or clone it, for every retry.
 */
public class RemoteApiManager {

    public static final String RESTORE_SUCCESS_STATE = "1";

    /**
     * These are the expected values for the banner argument of getBanner, which escapes one and
     * sends it as the SIZE element.
     */
    public final static String BANNER_1X = "x";
    public final static String BANNER_2X = "2x";
    public final static String BANNER_3X = "3x";
    /**
     * These are the expected values for the deviceType argument of getBanner, which sends one as
     * the DEVICE_TYPE element.
     */
    public final static String DEVICE_IPAD = "iPad";
    public final static String DEVICE_IPHONE = "iPhone";

    /**
     * Templates are filled with String.format, and callers pass escaped text into the %s slots.
     * For example, id 42 and password a&b give ID 42 and MPASSWORD a&amp;b.
     */
    private static final String CHECK_PASSWORD = "<CHECKMAGAZINEPASSWORD><ID>%s</ID><MPASSWORD>%s</MPASSWORD></CHECKMAGAZINEPASSWORD>";
    private static final String GET_MAGAZINE_SET_LIST_MOBILE = "<GETMAGAZINESETLISTFORMOBILE></GETMAGAZINESETLISTFORMOBILE>";
    /**
     * The first three slots receive the ints 0 or 1, which %s prints as plain digits. The last
     * slot receives the escaped appleId.
     */
    private static final String NOTIFICATION_SETTINGS = "<SETNOTIFICATIONSETTINGS><NEW_ISSUE>%s</NEW_ISSUE><SUBSCRIPTION_EXPIRE>%s</SUBSCRIPTION_EXPIRE><APP_UPDATE>%s</APP_UPDATE><APPLE_ID>%s</APPLE_ID></SETNOTIFICATIONSETTINGS>";
    private static final String MAGAZINE_META_DATA = "<GETMAGAZINEMETADATA><ID>%s</ID></GETMAGAZINEMETADATA>";
    private static final String NOTIFICATION_TOKEN = "<CREATEIOSUSER><APPLE_ID>%s</APPLE_ID></CREATEIOSUSER>";
    /**
     * The first slot is the header, either empty or a TOKEN element, and the second is the request
     * body. The Response element is always sent empty.
     */
    private static final String REQUEST_PLACEHOLDER = "<Envelope><Header>%s</Header><Request>%s</Request><Response></Response></Envelope>";
    private static final String TOKEN_PLACEHOLDER = "<TOKEN>%s</TOKEN>";
    /**
     * The two %d slots need integer arguments for purchase state and auto-renewal. Any other type
     * makes String.format throw IllegalFormatConversionException at run time.
     */
    private static final String REG_IN_APP_PLACEHOLDER =
            "<ORDER_DATA><PRODUCT_ID>%s</PRODUCT_ID><ORDER_ID>%s</ORDER_ID><PURCHASE_TIME>%s</PURCHASE_TIME><PURCHASE_TOKEN>%s</PURCHASE_TOKEN><PURCHASE_STATE>%d</PURCHASE_STATE>" +
                    "<AUTO_RENEWABLE>%d</AUTO_RENEWABLE><PACKAGE_NAME>%s</PACKAGE_NAME><CURRENCY>%s</CURRENCY></ORDER_DATA>";
    private static final String RESTORE_PURCHASES_PLACEHOLDER = "<RESTOREPURCHASES>%s</RESTOREPURCHASES>";
    /**
     * Each restored purchase becomes one PRODUCT element, and the elements are concatenated inside
     * RESTORE_PURCHASES_PLACEHOLDER.
     */
    private static final String RESTORE_PURCHASE_PLACEHOLDER = "<PRODUCT><PRODUCT_ID>%s</PRODUCT_ID><ORDER_ID>%s</ORDER_ID><PURCHASE_TIME>%s</PURCHASE_TIME><PURCHASE_TOKEN>%s</PURCHASE_TOKEN><PURCHASE_STATE>%d</PURCHASE_STATE><AUTO_RENEWABLE>%d</AUTO_RENEWABLE></PRODUCT>";
    private static final String REGINAPP_PURCHASE_BULK_PLACEHOLDER = "<REGINAPPPURCHASEBULK>%s</REGINAPPPURCHASEBULK>";
    private static final String ITEM_ID_PLACEHOLDER = "<ITEM_ID>%s</ITEM_ID>";
    private static final String ITEM_TYPE_PLACEHOLDER = "<ITEM_TYPE>%s</ITEM_TYPE>";
    private static final String SUBSCRIPTION_PACKAGE_PLACEHOLDER = "<SUBSCRIPTION_PACKAGE>%s</SUBSCRIPTION_PACKAGE>";
    private static final String SANDBOX_PLACEHOLDER = "<SANDBOX>%s</SANDBOX>";
    /**
     * The five slots are filled in order: ITEM_ID, ITEM_TYPE, SUBSCRIPTION_PACKAGE, SANDBOX, then
     * the ORDER_DATA element built from REG_IN_APP_PLACEHOLDER.
     */
    private static final String PURCHASE_PLACEHOLDER = "<PURCHASE>%s%s%s%s%s</PURCHASE>";

    /**
     * This is the page size for list requests. getMagazineListWithSelectedCategory resets it to 20
     * and getLibraryMagazineList reads it. getFeaturedMagazineList has its own count parameter,
     * which shadows this field.
     */
    private int count = 20;
    /**
     * The language code goes with most envelope requests. Nothing in this class changes it, so it
     * stays en.
     */
    private String lang = "en";

    /**
     * TextUtils.htmlEncode replaces characters such as <, >, & and quotes with entities, so a
     * value cannot open or close tags. A null input returns null, which concatenation and %s then
     * print as the text null.
     */
    @Nullable
    private static String escapeXml(@Nullable String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * This is the same as getQuery(body, false), so the header is always empty.
     */
    @CheckResult
    private String getQuery(String body) {
        return getQuery(body, false);
    }

    // The JWT account id is sent as a header token only for users that are not logged in
    @CheckResult
    private String getQuery(String body, boolean useJwtToken) {
        // All three checks must pass, otherwise the header is empty. For example, a logged-in user
        // with a stored JWT still gets an empty header, and so does an anonymous user without one.
        if (useJwtToken && !TextUtils.isEmpty(SharedPreferenceUtils.getAccountIdJWT()) && !SharedPreferenceUtils.isUserLoggedIn()) {
            return String.format(REQUEST_PLACEHOLDER,
                    String.format(Locale.getDefault(), TOKEN_PLACEHOLDER, SharedPreferenceUtils.getAccountIdJWT()),
                    body);
        }
        // The empty string in the header slot produces an empty Header element around the
        // unchanged body.
        return String.format(REQUEST_PLACEHOLDER, "", body);
    }

    /**
     * The account methods down to createAccount call the shop base URL with service value 1. They
     * pass their fields as separate arguments, with no envelope and no lang.
     */
    public Call<Status> forgotPassword(String email) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .forgotPassword(email);

    }

    public Call<AccountSettings> login(String userEmail, String password) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .login(userEmail, password);
    }

    public Call<Status> changePassword(String currentPassword, String newPassword, String confirmPassword) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .changePassword(currentPassword, newPassword, confirmPassword);
    }

    public Call<Status> createAccount(String fullName, String email, String password) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .createAccount(fullName, email, password);
    }

    /**
     * The hash is the md5 of the fixed key text followed by jId. It is sent with jId and jName to
     * SOCIAL_BASE.
     */
    public Call<AccountSettings> socialFBJLogin(String jId, String jName) {
        String key = "FACEBOOK_LOGIN_SALT";
        Encryption encryption = new Encryption();
        String hash = encryption.md5(key + jId);
        return Factory.getRemoteApiService(RFRemoteApi.SOCIAL_BASE, 1)
                .getApi()
                .socialFBJLogin(jId, jName, hash);
    }

    /**
     * This follows the same hashing scheme as socialFBJLogin, with its own key text and API
     * method.
     */
    public Call<AccountSettings> socialTwitterJLogin(String jId, String jName) {
        String key = "TWITTER_LOGIN_SALT";
        Encryption encryption = new Encryption();
        String hash = encryption.md5(key + jId);
        return Factory.getRemoteApiService(RFRemoteApi.SOCIAL_BASE, 1)
                .getApi()
                .socialTwitterJLogin(jId, jName, hash);
    }


    /**
     * The one-argument getQuery is used here, so this request never carries a token header.
     */
    public Call<Full_LoginSecStr> getLoginSecStr() {
        String body = "<GetLoginSecStr></GetLoginSecStr>";
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getLoginSecStr(query, lang);
    }

    /**
     * With useJwtToken true, an anonymous user who has a stored JWT is identified by the TOKEN
     * header. A logged-in user gets an empty header.
     */
    public Call<Full_BoughtMagazine> getBoughtMagazineIds() {
        String body = "<GetBoughtMagazines></GetBoughtMagazines>";
        String query = getQuery(body, true);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getBoughtMagazineIds(query, lang);
    }

    /**
     * This uses the same token-header rule as getBoughtMagazineIds.
     */
    public Call<FullSubscription> getSubscriptions() {
        String body = "<GetSubscriptions></GetSubscriptions>";
        String query = getQuery(body, true);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getSubscriptions(query, lang);
    }

    /**
     * The id is escaped before it is placed inside the ID element. A null id is sent as the text
     * null.
     */
    public Call<Full_MagazineMobileFull> getMagazineMobileFull(String magazineId) {
        String body = "<GetMagazineMobileFull>" +
                "<ID>" + escapeXml(magazineId) + "</ID>" +
                "</GetMagazineMobileFull>";
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getMagazineMobileFull(query, lang);
    }

    /**
     * The count argument, not the field, fills COUNT. The FEATURED element is sent empty and no
     * token header is added.
     */
    public Call<Full_MagazineList> getFeaturedMagazineList(int count) {
        String body = "<GetMagazineList>" +
                "<FEATURED></FEATURED>" +
                "<COUNT>" + count + "</COUNT>" +
                "</GetMagazineList>";
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getFeaturedMagazineList(query, lang);
    }

    /**
     * The type_ID value is fixed at 1 in the body.
     */
    public Call<Full_IpadTabs> getIpadTabsMagazineList() {
        String body = "<GETIPADTABS><type_ID>1</type_ID></GETIPADTABS>";
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getIpadTabsMagazineList(query, lang);

    }

    public Call<Full_TypesCategories> getTypesWithTranslatedCategories() {
        String body = "<GetTypesWithTranslatedCategories></GetTypesWithTranslatedCategories>";
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getTypesWithTranslatedCategories(query, lang);
    }

    /**
     * The shared count field is reset to 20 before the body is built, so a later
     * getLibraryMagazineList also asks for 20. The offset is inserted unchanged, for example
     * offset 40 gives OFFSET 40 with COUNT 20.
     */
    public Call<Full_MagazineList> getMagazineListWithSelectedCategory(String typeId, String catId, int offset) {
        count = 20;
        String body = "<GetMagazineList>" +
                "<type_ID>1</type_ID>" +
                "<cat_type_ID>" + escapeXml(typeId) + "</cat_type_ID>" +
                "<cat_ID>" + escapeXml(catId) + "</cat_ID>" +
                "<COUNT>" + count + "</COUNT>" +
                "<OFFSET>" + offset + "</OFFSET>" +
                "</GetMagazineList>";
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getMagazineListWithSelectedCategory(query, lang);
    }

    /**
     * The field count is read as it stands, and the request goes through the same API method as
     * category lists, with LIST_TYPE bought. The token header rule of getQuery applies.
     */
    public Call<Full_MagazineList> getLibraryMagazineList() {
        String body = "<GetMagazineList>" +
                "<LIST_TYPE>bought</LIST_TYPE>" +
                "<COUNT>" + count + "</COUNT>" +
                "</GetMagazineList>";
        String query = getQuery(body, true);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getMagazineListWithSelectedCategory(query, lang);
    }

    /**
     * An empty argument list returns null rather than a Call, so callers must check for null.
     * Otherwise every model becomes one PURCHASE element, in argument order, inside a single bulk
     * body.
     */
    @SuppressLint("DefaultLocale")
    @Nullable
    public Call<Full_InAppPurchase> regInAppPurchase(RegInAppRequestModel... requestModels) {
        Call<Full_InAppPurchase> call;
        if (requestModels.length == 0) {
            call = null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (RegInAppRequestModel requestModel : requestModels) {
                // Locale.US keeps the %d digits as ASCII whatever the device locale is. The model
                // values are inserted as their getters return them.
                String data = String.format(Locale.US, REG_IN_APP_PLACEHOLDER,
                        requestModel.getProductId(),
                        requestModel.getOrderId(),
                        requestModel.getPurchaseTime(),
                        requestModel.getPurchaseToken(),
                        requestModel.getPurchaseState(),
                        requestModel.getAutoRenewable(),
                        requestModel.getPackageName(),
                        requestModel.getCurrencyFormat());
                // Real Google Play orders have ids starting with "GPA."
                boolean isSandbox = !requestModel.getOrderId().startsWith("GPA.");
                // getOrderId must not be null, since startsWith is called on it. An order id
                // GPA.1234 gives SANDBOX no, and any other id gives yes.
                stringBuilder.append(String.format(PURCHASE_PLACEHOLDER,
                        String.format(ITEM_ID_PLACEHOLDER, requestModel.getItemId()),
                        String.format(ITEM_TYPE_PLACEHOLDER, requestModel.getProductType()),
                        String.format(SUBSCRIPTION_PACKAGE_PLACEHOLDER, requestModel.getSubscriptionPackageId()),
                        String.format(SANDBOX_PLACEHOLDER, isSandbox ? "yes" : "no"), data));
            }
            // The concatenated PURCHASE elements are already formatted, so this step only places
            // them inside REGINAPPPURCHASEBULK.
            String body = String.format(REGINAPP_PURCHASE_BULK_PLACEHOLDER, stringBuilder.toString());
            // A token header is added under the getQuery rule, so an anonymous user's purchases
            // carry the stored JWT.
            String query = getQuery(body, true);
            call = Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                    .getApi()
                    .regInAppPurchase(query, lang);
        }
        return call;
    }

    /**
     * The page content comes back as a plain String from PRIVACY_BASE with service value 3, and no
     * envelope is sent.
     */
    public Call<String> getPrivacyPolicyContent() {
        return Factory.getRemoteApiService(RFRemoteApi.PRIVACY_BASE, 3)
                .getApi()
                .getPrivacyPolicyContent();
    }

    /**
     * This works like getPrivacyPolicyContent, through a separate API method.
     */
    public Call<String> getTermOfServicesContent() {
        return Factory.getRemoteApiService(RFRemoteApi.PRIVACY_BASE, 3)
                .getApi()
                .getTermOfServicesContent();
    }

    /**
     * The client id is read from string resources through the application context, so the
     * application must already be initialised.
     */
    public Call<SoundCloudDo> getSoundCloudTrackId(String link) {
        String clientId = JaltetixApplication.getContext().getResources().getString(R.string.sound_cloud_client_id);
        // This cuts off a #t time fragment. For track#t=1:20 the index is 5, so track is sent. A
        // link without #t, or one starting with it at index 0, is sent whole.
        int timeFragmentIndex = link.indexOf("#t");
        String httpLink = (timeFragmentIndex > 0) ? link.substring(0, timeFragmentIndex) : link;
        return Factory.getRemoteApiService(RFRemoteApi.SOUND_CLOUD_BASE, 1)
                .getApi()
                .getSoundCloudTrackId(httpLink, clientId, lang);
    }

    /**
     * The link is passed unchanged to VIMEO_BASE_PATH with service value 3, and the response is
     * read as a String.
     */
    public Call<String> getVimeoAttributes(String httpLink) {
        return Factory.getRemoteApiService(RFRemoteApi.VIMEO_BASE_PATH, 3)
                .getApi()
                .getVimeoAttributes(httpLink);
    }

    /**
     * Both the id and the password are escaped. The envelope has an empty header and the call
     * takes no lang argument.
     */
    public Call<PrivateMagazineAccess> checkMagazinePassword(String magazineId, String password) {
        String body = String.format(Locale.getDefault(), CHECK_PASSWORD, escapeXml(magazineId), escapeXml(password));
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .magazinePassword(query);
    }

    /**
     * The flags become 1 or 0, so (true, false, true) gives NEW_ISSUE 1, SUBSCRIPTION_EXPIRE 0 and
     * APP_UPDATE 1. appleId is escaped.
     */
    public Call<NotificationsSettings> sendNotificationSettings(boolean newIssue, boolean expire, boolean update, String appleId) {
        int checkNew = newIssue ? 1 : 0;
        int checkExpire = expire ? 1 : 0;
        int checkUpdate = update ? 1 : 0;
        String body = String.format(Locale.getDefault(), NOTIFICATION_SETTINGS,
                checkNew,
                checkExpire,
                checkUpdate,
                escapeXml(appleId));
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getNotificationSettings(query);
    }

    /**
     * The escaped appleId fills the only slot of NOTIFICATION_TOKEN, and the envelope is sent
     * without a token header or lang.
     */
    public Call<NotificationToken> sendNotificationToken(@NonNull String appleId) {
        String body = String.format(Locale.getDefault(), NOTIFICATION_TOKEN, escapeXml(appleId));
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getNotificationToken(query);
    }

    /**
     * The escaped issue id fills MAGAZINE_META_DATA, and the call takes no lang argument.
     */
    public Call<MagazineMetaData> getMagazineMetaData(@NonNull String issueID) {
        String body = String.format(Locale.getDefault(), MAGAZINE_META_DATA, escapeXml(issueID));
        String query = getQuery(body);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getMagazineMetadata(query);
    }

    public Call<Banners> getBanner(String deviceType, String banner, String simpleApplicationName) {
        // The whole envelope is built inline rather than through getQuery, so it never carries a
        // token header and has no Response element.
        String body = "<Envelope><Header></Header><Request><GETBANNERS><APP>%s</APP><DEVICE_TYPE>%s</DEVICE_TYPE><SIZE>%s</SIZE></GETBANNERS></Request></Envelope>";
        // All three arguments are escaped. For example, (DEVICE_IPHONE, BANNER_2X, name) sends
        // DEVICE_TYPE iPhone and SIZE 2x.
        String query = String.format(Locale.getDefault(), body, escapeXml(simpleApplicationName), escapeXml(deviceType), escapeXml(banner));
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getBanner(query, lang);
    }

    /**
     * Unlike regInAppPurchase, this never returns null. An empty list yields an empty
     * RESTOREPURCHASES element.
     */
    @CheckResult
    @NonNull
    public Call<RestorePurchase> restorePurchase(List<Purchase> purchases) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Purchase purchase : purchases) {
            String productId = escapeXml(purchase.getSku());
            String orderId = escapeXml(purchase.getOrderId());
            long purchaseTime = purchase.getPurchaseTime();
            String token = escapeXml(purchase.getToken());
            int purchaseState = purchase.getPurchaseState();
            boolean isAutoRenewing = purchase.isAutoRenewing();
            // purchaseTime is turned into a decimal string for its %s slot and auto-renewal
            // becomes 1 or 0. Locale.US keeps the %d digits ASCII.
            stringBuilder.append(String.format(Locale.US,
                    RESTORE_PURCHASE_PLACEHOLDER,
                    productId, orderId, Long.toString(purchaseTime), token, purchaseState, isAutoRenewing ? 1 : 0));
        }
        String body = String.format(Locale.getDefault(), RESTORE_PURCHASES_PLACEHOLDER, stringBuilder.toString());
        // The restore request follows the same token-header rule as the other purchase requests.
        String query = getQuery(body, true);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .restorePurchase(query, lang);
    }

    /**
     * The body is the fixed GET_MAGAZINE_SET_LIST_MOBILE constant with an empty header, and no
     * lang is passed.
     */
    public Call<MagazineSetList> getMagazineSetListMobile() {
        String query = getQuery(GET_MAGAZINE_SET_LIST_MOBILE);
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 2)
                .getApi()
                .getMagazineSetListMobile(query);
    }

    /**
     * Each plugin method calls the shop base URL with service value 1 and passes id, link and
     * params unchanged. Most differ only in the RFRemoteApi action constant given to
     * postPluginAction.
     */
    public Call<PluginRequestResult> sendFeedBack(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postPluginAction(RFRemoteApi.POST_FEEDBACK, id, link, params);
    }

    /**
     * This one uses postGetRatingAction, and the result is parsed as RatingRequestResult rather
     * than PluginRequestResult.
     */
    public Call<RatingRequestResult> getRateData(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postGetRatingAction(RFRemoteApi.POST_GET_RATING, id, link, params);
    }

    public Call<PluginRequestResult> sendRate(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postPluginAction(RFRemoteApi.POST_RATE, id, link, params);
    }

    public Call<PluginRequestResult> getShoutboxLastComments(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postPluginAction(RFRemoteApi.GET_SHOUT_BOX_LAST_COMMENTS, id, link, params);
    }

    public Call<PluginRequestResult> sendShoutboxComment(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postPluginAction(RFRemoteApi.SEND_COMMENT, id, link, params);
    }

    public Call<PluginRequestResult> sendSubscribe(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postPluginAction(RFRemoteApi.POST_SUBSCRIBE, id, link, params);
    }

    public Call<PluginRequestResult> sendCallback(String id, String link, String params) {
        return Factory.getRemoteApiService("https://www.magazines.example/Frontend/WebService/", 1)
                .getApi()
                .postPluginAction(RFRemoteApi.POST_CALLBACK, id, link, params);
    }

    /**
     * These are source-retention marker annotations with no members. The compiler discards them,
     * and they do not restrict values themselves.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Banner {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }
}
