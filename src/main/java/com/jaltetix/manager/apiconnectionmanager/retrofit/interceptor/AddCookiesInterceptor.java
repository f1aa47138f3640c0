/*
 * Adds the stored cookies and fixed app-identification headers to each outgoing OkHttp request,
 * then passes the rebuilt request down the chain.
 */
package com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor;

import android.content.res.Resources;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.datastorage.SharedPreferenceUtils;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This is a simple Interceptor that will add the cookies to every request that goes out.
 */
public class AddCookiesInterceptor implements Interceptor {

    private static final String HEADER_COOKIE = "Cookie";
    private static final String HEADER_CUSTOM_APP_ID = "Custom-App-ID";
    private static final String HEADER_APP_TYPE = "appType";
    private static final String HEADER_JALTETIX_ANDROID_APP = "Jaltetix Android App";
    private static final String HEADER_APP_VERSION = "j-app-version";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The "COOKIES" set is read again on every request, so cookies saved since the last call
        // are sent too.
        HashSet<String> cookies = SharedPreferenceUtils.loadStringSet("COOKIES");

        // addHeader appends, so each stored cookie goes out as its own Cookie header line rather
        // than being joined into one.
        for (String cookie : cookies) {
            builder.addHeader(HEADER_COOKIE, cookie);
        }

        Resources res = JaltetixApplication.getContext().getResources();
        final String appId = res.getString(R.string.app_id);
        final String appVersion = res.getString(R.string.app_version_number);
        // header() replaces any value the request already had under these names, so these three
        // headers each end up with exactly one value.
        builder.header(HEADER_CUSTOM_APP_ID, appId).header(HEADER_APP_TYPE, HEADER_JALTETIX_ANDROID_APP).header(HEADER_APP_VERSION, appVersion);

        return chain.proceed(builder.build());
    }
}
