/*
 * Gson fills these public fields from the response body.
 */
package com.jaltetix.manager.apiconnectionmanager.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to GET user/authToken: {"data": {"secure_string": "..."}}.
 */
public class ResponseAccessToken {
    public Data data;

    public static class Data {
        /**
         * Binds JSON key secure_string to this field.
         */
        @SerializedName("secure_string")
        public String secureString;
    }
}
