package com.jaltetix.manager.apiconnectionmanager.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to GET subscription/: {"data": [{"set_id": "<set id>", ...}, ...]}, the account's
 * subscriptions, each to a set of issues.
 */
public class ResponseSubscriptions {
    public List<Subscription> data;

    public static class Subscription {
        @SerializedName("set_id")
        public String setId;
    }
}
