package com.jaltetix.manager.apiconnectionmanager.models;

import java.util.List;

/**
 * Answer to GET magazine/list, the app's magazine sets: {"data": [{"id": "1", "name": ".."}]}.
 */
public class ResponseMagazineSets {
    public List<MagazineSet> data;

    public static class MagazineSet {
        public String id;
        public String name;
    }
}
