package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.explore.Category;

import java.util.List;

/**
 * Answer to GET magazine/typesWithTransCategories: {"data": [Category]}.
 */
public class ResponseCategories {
    public List<Category> data;
}
