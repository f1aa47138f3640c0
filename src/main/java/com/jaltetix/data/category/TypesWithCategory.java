package com.jaltetix.data.category;

import java.util.List;

/**
 * A category type (explore tab of the kiosk) with its image patterns and its categories.
 */
public class TypesWithCategory {

    private int mId;
    private String mName;
    private CategoryImages mCategoryImages;
    private List<TopCategory> mTopCategories;

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setCategoryImages(CategoryImages categoryImages) {
        mCategoryImages = categoryImages;
    }

    public void setTopCategories(List<TopCategory> topCategories) {
        mTopCategories = topCategories;
    }

    public int getId() {
        return mId;
    }

    /** Null when the type has no categories. */
    public List<TopCategory> getTopCategories() {
        return mTopCategories;
    }
}
