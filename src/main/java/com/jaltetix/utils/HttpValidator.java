/*
 * Treats a Retrofit response as usable only when it exists and its body is non-null.
 */
package com.jaltetix.utils;

import retrofit2.Response;

public class HttpValidator {
    public static boolean validateResponse(Response response){
        return response != null && response.body() != null;
    }
}
