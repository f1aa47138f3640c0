package com.jaltetix.data.magazinedata.activedata.plugins;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of pluginAction.php for function getRating. JSON:
 * {"success": true, "data": {"average": "3.5", "can_be_voted": true}}; average is a decimal
 * string (empty for no votes yet).
 */
public class RatingRequestResult {

    private boolean success;

    public Data data;

    public boolean isSuccess() {
        return success;
    }

    public static class Data {
        public String average;
        @SerializedName("can_be_voted")
        public boolean canBeVoted;
    }
}
