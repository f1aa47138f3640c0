package com.jaltetix.manager.apiconnectionmanager.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltetix.BuildConfig;
import com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor.AddCookiesInterceptor;
import com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor.JWTInterceptor;
import com.jaltetix.models.jcsip.Page;
import com.jaltetix.utils.ServerSetting;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class JCSIPApi {

    /**
     * Must end with "/": Retrofit rejects a base URL without it, and endpoint paths with no
     * leading "/" are appended after v1/.
     */
    private static String baseUrl = "https://www.magazines.example/jcsip/mobile/v1/";

    private static JCSIPEndpoints jcsipEndpoints;

    /**
     * Builds the client only on the first call. Every later call returns the same endpoints
     * instance, so the timeouts, interceptors and Gson setup are fixed at that point.
     */
    public static JCSIPEndpoints getJcsipEndpoints() {

        if (jcsipEndpoints == null) {

            //logging interceptor, silent outside debug builds
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            // Interceptors run in the order they are added, so in a debug build the body logger
            // sees each request after the JWT and cookie interceptors have handled it.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new JWTInterceptor())
                    .addInterceptor(new AddCookiesInterceptor())
                    .addInterceptor(interceptor)
                    .build();


            /*
            Page objects go through a custom deserializer, which reads the active data
            only when it is a JSON object.
             */

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(Page.class, new PageDeserializer())
                    .create();
            
            GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);

            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(ServerSetting.url(baseUrl))
                    .addConverterFactory(gsonConverterFactory)
                    .build();

            jcsipEndpoints = retrofit.create(JCSIPEndpoints.class);

            return jcsipEndpoints;

        } else {

            return jcsipEndpoints;

        }

    }

}
