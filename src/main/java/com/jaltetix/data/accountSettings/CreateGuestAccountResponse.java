/*
 * Gson model of the guest registration answer. Callers read getData().getAccountID(), and data is
 * null when the JSON has no "data" key.
 */
package com.jaltetix.data.accountSettings;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to POST user/guest/reg. JSON: {"data": {"account_id": "..."}}.
 */
public class CreateGuestAccountResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("account_id")
        private String accountID;

        public String getAccountID() {
            return accountID;
        }
    }
}
