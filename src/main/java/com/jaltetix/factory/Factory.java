/*
 * Builds and caches the Retrofit services for the web APIs. getRemoteApiService passes the base
 * URL through ServerSetting.url and looks up a service by type and URL. On a miss it builds one
 * from the converter picked by converter(type) and the shared client from client(). The cache and
 * the lazily built client are static and are only reached inside the synchronized
 * getRemoteApiService, so concurrent callers get the same instances.
 */
package com.jaltetix.factory;

import com.google.gson.GsonBuilder;
import com.jaltetix.BuildConfig;
import com.jaltetix.manager.apiconnectionmanager.retrofit.RFRemoteApi;
import com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor.AddCookiesInterceptor;
import com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor.JWTInterceptor;
import com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor.ReceivedCookiesInterceptor;
import com.jaltetix.utils.ServerSetting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The clients of the web services (RFRemoteApi): one per base URL and converter type, all on one
 * OkHttp client that sends the JWT, the cookies and the app headers as JCSIPApi does, and keeps
 * the cookies the server sets.
 */
public final class Factory {

    /** gateway.php answers: JSON read leniently; any other type (1) is plain JSON. */
    private static final int TYPE_GATEWAY = 2;
    /** Plain text: the privacy and terms pages, Vimeo. */
    private static final int TYPE_STRING = 3;

    /**
     * Keyed by type and URL together, so one URL used with two converter types gets two services.
     */
    private static final Map<String, RemoteApiService> sServices = new HashMap<>();
    private static OkHttpClient sClient;

    private Factory() {
    }

    /**
     * Synchronized because the cache and sClient are plain static fields with no other guard.
     */
    public static synchronized RemoteApiService getRemoteApiService(String baseUrl, int type) {
        String url = ServerSetting.url(baseUrl);
        String key = type + " " + url;
        RemoteApiService service = sServices.get(key);
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client())
                    .baseUrl(url)
                    .addConverterFactory(converter(type))
                    .build();
            // The Retrofit-made RFRemoteApi is kept wrapped, so later calls with the same key
            // reuse this proxy and skip building a new Retrofit.
            service = new RemoteApiService(retrofit.create(RFRemoteApi.class));
            sServices.put(key, service);
        }
        return service;
    }

    private static Converter.Factory converter(int type) {
        switch (type) {
            case TYPE_STRING:
                return ScalarsConverterFactory.create();
            case TYPE_GATEWAY:
                // A lenient Gson accepts some JSON that strict parsing rejects, for gateway
                // answers that are not strictly formed.
                return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
            // Any type other than 2 or 3, for example 1, gets a default Gson converter.
            default:
                return GsonConverterFactory.create();
        }
    }

    private static OkHttpClient client() {
        if (sClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Debug builds log whole request and response bodies; release builds log nothing.
            logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // Interceptors run in the order they are added, so the logger comes last and logs
            // requests with the JWT and cookies already added.
            sClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new JWTInterceptor())
                    .addInterceptor(new AddCookiesInterceptor())
                    .addInterceptor(new ReceivedCookiesInterceptor())
                    .addInterceptor(logging)
                    .build();
        }
        return sClient;
    }

    public static final class RemoteApiService {
        private final RFRemoteApi mApi;

        RemoteApiService(RFRemoteApi api) {
            mApi = api;
        }

        public RFRemoteApi getApi() {
            return mApi;
        }
    }
}
