/*
 * One node of the category tree, filled from JSON by Gson: a category and its list of tags. The
 * list can be null, and CookCategoryManager.getChildInfos checks for that.
 */
package com.example.administrator.cookman.model.entity.CookEntity;

import java.util.ArrayList;

/**
 * First-level category ("按…选择菜谱") with its tags.
 */
public class CategoryChildInfo1 {
    private CategoryInfo categoryInfo;
    private ArrayList<CategoryChildInfo2> childs;

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public ArrayList<CategoryChildInfo2> getChilds() {
        return childs;
    }
}
