package com.jaltetix.models.jcsip.explore;

/**
 * Gson model of one category of a category type: {"id": "..", "name": ".."}.
 */
public class SubCategory {
    public String id;
    public String name;
}
