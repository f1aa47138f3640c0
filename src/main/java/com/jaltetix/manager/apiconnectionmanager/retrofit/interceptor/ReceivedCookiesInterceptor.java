package com.jaltetix.manager.apiconnectionmanager.retrofit.interceptor;

import com.jaltetix.datastorage.SharedPreferenceUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies a response sets (the login session) in the COOKIES set, as "name=value", for
 * AddCookiesInterceptor to send back. A newer cookie replaces one of the same name; an expired
 * one is dropped.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    private static final String COOKIES = "COOKIES";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.headers("Set-Cookie").isEmpty()) {
            synchronized (ReceivedCookiesInterceptor.class) {
                HashSet<String> cookies = SharedPreferenceUtils.loadStringSet(COOKIES);
                for (Cookie cookie : Cookie.parseAll(response.request().url(), response.headers())) {
                    Iterator<String> stored = cookies.iterator();
                    while (stored.hasNext()) {
                        if (stored.next().startsWith(cookie.name() + "=")) {
                            stored.remove();
                        }
                    }
                    if (cookie.expiresAt() > System.currentTimeMillis()) {
                        cookies.add(cookie.name() + "=" + cookie.value());
                    }
                }
                SharedPreferenceUtils.storeStringSet(COOKIES, cookies);
            }
        }
        return response;
    }
}
