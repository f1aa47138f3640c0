package com.jaltetix.data.category;

import com.jaltetix.models.jcsip.explore.SubCategory;

/**
 * One category of a category type, copied from the JCSIP model.
 */
public class TopCategory {

    private final String mId;
    private final String mName;

    public TopCategory(SubCategory subCategory) {
        mId = subCategory.id;
        mName = subCategory.name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
