package com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor;

import android.text.TextUtils;

import com.jaltetix.datastorage.SharedPreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This is a simple Interceptor that will add the JWT token to every request that goes out.
 */
public class JWTInterceptor implements Interceptor {

    public static final String AUTHORIZATION = "Authorization";

    @Override
    public Response intercept(Chain chain) throws IOException {
        String accountIdJWT = SharedPreferenceUtils.getAccountIdJWT();
        Request.Builder builder = chain.request().newBuilder();

        // With no stored token the request goes out unchanged. Otherwise the token replaces any
        // Authorization header the caller set, and it is sent as is.
        if (!TextUtils.isEmpty(accountIdJWT)) {
            builder.header(AUTHORIZATION, accountIdJWT);
        }

        return chain.proceed(builder.build());
    }
}
