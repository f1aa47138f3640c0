package com.jaltetix.manager.apiconnectionmanager.models;

import java.util.List;

/**
 * Answer to GET magazine/bought: {"data": ["<magazine id>", ...]}, the ids of the bought issues.
 */
public class ResponseBoughtMagazines {
    public List<String> data;
}
