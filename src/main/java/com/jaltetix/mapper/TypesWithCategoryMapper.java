/*
 * Builds TypesWithCategory objects from explore categories. It copies the id and name, wraps the
 * image URL patterns in CategoryImages and turns each listed top sub-category into a TopCategory.
 * The list method maps each element through the single-category method and returns an empty list
 * for null or empty input.
 */
package com.jaltetix.mapper;

import com.jaltetix.data.category.CategoryImages;
import com.jaltetix.data.category.TopCategory;
import com.jaltetix.data.category.TypesWithCategory;
import com.jaltetix.models.jcsip.explore.Category;
import com.jaltetix.models.jcsip.explore.SubCategory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class TypesWithCategoryMapper {

    public static List<TypesWithCategory> fromCategories(List<Category> data) {
        List<TypesWithCategory> to = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(data)) {
            for (Category category : data) {
                to.add(TypesWithCategoryMapper.fromCategories(category));
            }
        }
        return to;
    }

    public static TypesWithCategory fromCategories(Category category) {
        TypesWithCategory to = new TypesWithCategory();
        // Integer.valueOf converts the source id for the integer setter.
        to.setId(Integer.valueOf(category.id));
        to.setName(category.name);

        // Without image URL patterns, no CategoryImages object is attached.
        if (category.categoryImageUrlPatterns != null) {
            CategoryImages categoryImages = new CategoryImages();
            categoryImages.setTopCategory(category.categoryImageUrlPatterns.topCategory);
            categoryImages.setSubCategory(category.categoryImageUrlPatterns.subCategory);

            to.setCategoryImages(categoryImages);
        }


        // Top categories are set only for a non-empty list; a null or empty list leaves the field
        // unset instead of setting an empty list.
        if (category.topCategories != null) {
            if (CollectionUtils.isNotEmpty(category.topCategories)) {
                List<TopCategory> topCategoryList = new ArrayList<>();
                for (SubCategory subCategory : category.topCategories) {
                    TopCategory topCategory = new TopCategory(subCategory);
                    topCategoryList.add(topCategory);
                }
                to.setTopCategories(topCategoryList);
            }
        }
        return to;
    }
}
