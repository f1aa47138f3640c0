package com.jaltetix.manager.apiconnectionmanager.models;

/**
 * Answer to GET magazine/count?set_id=: {"data": <number of issues in the set>}.
 */
public class ResponseSetMagazineCount {
    public int data;
}
