package com.example.administrator.cookman.model.entity.CookEntity;

/**
 * Second-level category: a tag under a first-level category.
 */
public class CategoryChildInfo2 {
    private CategoryInfo categoryInfo;

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }
}
