package com.jaltetix.manager.apiconnectionmanager.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to GET magazine/list, the app's magazine sets: {"data": [{"id": "1", "name": "..",
 * "issue_count": 3}]}.
 */
public class ResponseMagazineSets {
    public List<MagazineSet> data;

    public static class MagazineSet {
        public String id;
        public String name;
        @SerializedName("issue_count")
        public int issueCount;
    }
}
