package com.jaltetix.data.category;

/**
 * Image URL patterns of a category type, for its top categories and its sub categories.
 */
public class CategoryImages {

    private String mTopCategory;
    private String mSubCategory;

    public void setTopCategory(String topCategory) {
        mTopCategory = topCategory;
    }

    public void setSubCategory(String subCategory) {
        mSubCategory = subCategory;
    }
}
