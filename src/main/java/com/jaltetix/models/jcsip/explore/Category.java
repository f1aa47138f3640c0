/*
 * Maps one category type and its list of top categories. Gson fills each field from its serialized
 * key, and the nested object holds two image URL patterns, one for top categories and one for
 * subcategories.
 */
package com.jaltetix.models.jcsip.explore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a category type: {"id": "1", "name": "..",
 * "category_image_url_patterns": {"top_category": "..", "sub_category": ".."},
 * "top_categories": [SubCategory]}.
 */
public class Category {
    public String id;
    public String name;
    @SerializedName("category_image_url_patterns")
    public CategoryImageUrlPatterns categoryImageUrlPatterns;
    @SerializedName("top_categories")
    public List<SubCategory> topCategories;

    public static class CategoryImageUrlPatterns {
        @SerializedName("top_category")
        public String topCategory;
        @SerializedName("sub_category")
        public String subCategory;
    }
}
