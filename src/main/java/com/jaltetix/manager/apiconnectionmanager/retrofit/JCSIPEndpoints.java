/*
 * Declares the calls of the mobile v1 API. JCSIPApi turns these into one shared implementation, so
 * every request goes through its OkHttp client, with the JWT and cookie interceptors, and through
 * its Gson converter, which includes the Page deserializer. Each method only describes a request
 * and returns a Call that has not run yet; the caller runs it with execute() or enqueue(). The
 * paths have no leading slash, so they resolve beneath the base URL's ".../mobile/v1/" path. For
 * example, when ServerSetting.url returns the base as written, "magazine/count" becomes
 * ".../jcsip/mobile/v1/magazine/count". @Multipart methods send each @Part as its own body part,
 * not as a query or form field.
 */
package com.jaltetix.manager.apiconnectionmanager.retrofit;

import com.jaltetix.data.accountSettings.BindGuestAccountResponse;
import com.jaltetix.data.accountSettings.CreateGuestAccountResponse;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseAccessToken;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseBoughtMagazines;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseCategories;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseExplore;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseFeaturedMagazines;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineFull;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineMetadata;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineSets;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseRegisterPurchases;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSearchMagazines;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSetMagazineCount;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSetMagazines;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseSubscriptions;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseUpdateNotificationSettings;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseUpdateNotificationToken;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseUserLibrary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface JCSIPEndpoints {


    //authentication
    @GET("user/authToken")
    Call<ResponseAccessToken> fetchAccessToken();


    //account
    @POST("user/guest/reg")
    Call<CreateGuestAccountResponse> registerGuest();

    /**
     * Retrofit puts the percent-encoded guestId in place of {guestID}; a null guestId makes
     * Retrofit throw IllegalArgumentException when it builds the request, before anything is sent.
     */
    @POST("user/guest/bind/{guestID}")
    Call<BindGuestAccountResponse> bindGuest(@Path("guestID") String guestId);


    //categories
    @GET("magazine/typesWithTransCategories")
    Call<ResponseCategories> fetchCategories();


    //featured magazines
    @GET("magazine/")
    Call<ResponseFeaturedMagazines> fetchFeaturedMagazines(@Query("featured") boolean featured,
                                                           @Query("offset") int offset,
                                                           @Query("limit") int limit);

    /**
     * Takes no arguments, so the request differs between users only by what the shared client's
     * interceptors add.
     */
    @GET("magazine/bought")
    Call<ResponseBoughtMagazines> fetchBoughtMagazinesIDs();


    //magazine metadata
    @GET("magazine/{id}/metadata")
    Call<ResponseMagazineMetadata> fetchMagazineMetadata(@Path("id") String id);


    //magazine full
    @GET("magazine/{id}")
    Call<ResponseMagazineFull> fetchMagazine(@Path("id") String id);


    //explore magazines
    @GET("magazine/explore/true/{count}")
    Call<ResponseExplore> fetchExploreMagazines(@Path("count") int count);


    //single set of magazines
    @GET("magazine/")
    Call<ResponseSetMagazines> fetchMagazinesForSet(@Query("set_id") String setId,
                                                    @Query("offset") int offset,
                                                    @Query("limit") int limit);


    //list of sets
    @GET("magazine/list")
    Call<ResponseMagazineSets> fetchSetsOfMagazines();


    //search magazines
    @GET("magazine/")
    Call<ResponseSearchMagazines> fetchMagazinesByKeyword(@Query("keywords") String keywords,
                                                          @Query("limit") int limit);


    //push notification token
    @Multipart
    @POST("device/linkDevice")
    Call<ResponseUpdateNotificationToken> pushDeviceToken(@Part("device_token") RequestBody deviceToken);


    //update notifications settings
    @Multipart
    @POST("device/notificationSettings")
    Call<ResponseUpdateNotificationSettings> updateNotificationSettings(
            @Part("settings") HashMap<String, Object> settings,
            @Part("device_token") RequestBody deviceToken);


    //inapp purchase registration
    @Multipart
    @POST("payment/reg-purchases/")
    Call<ResponseRegisterPurchases> registerInAppPurchases(@Part("purchases") List<Map<String, Object>> purchases);


    //subscriptions
    @GET("subscription/")
    Call<ResponseSubscriptions> fetchSubscriptions();


    //user library
    @GET("magazine/library")
    Call<ResponseUserLibrary> fetchUserLibrary(@Query("offset") int offset,
                                               @Query("limit") int limit);


    //fetch copies count
    @GET("magazine/count")
    Call<ResponseSetMagazineCount> fetchSetMagazineCount(@Query("set_id") String setId);


}
