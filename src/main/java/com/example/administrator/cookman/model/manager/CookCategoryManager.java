/*
 * Holds the in-memory category tree in one shared instance. initDatas replaces the whole tree.
 * That happens either after a load or from CustomCategoryManager when stored categories are
 * restored. Readers get either the flat list of first-level categories or the tags under one of
 * them.
 */
package com.example.administrator.cookman.model.manager;

import com.example.administrator.cookman.model.entity.CookEntity.CategoryChildInfo1;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryChildInfo2;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryInfo;

import java.util.ArrayList;

/**
 * The category tree the cookbook screens show: first-level categories and their tags.
 */
public class CookCategoryManager {
    private static final CookCategoryManager INSTANCE = new CookCategoryManager();

    /**
     * Starts empty, and initDatas turns null into an empty list, so the loops below never see
     * null.
     */
    private ArrayList<CategoryChildInfo1> categories = new ArrayList<>();

    public static CookCategoryManager getInstance() {
        return INSTANCE;
    }

    public void initDatas(ArrayList<CategoryChildInfo1> categories) {
        // The list is kept by reference, not copied.
        this.categories = categories != null ? categories : new ArrayList<CategoryChildInfo1>();
    }

    /**
     * Builds a new list on each call, in the tree's order, with one entry per first-level
     * category.
     */
    public ArrayList<CategoryInfo> getCategoryInfos() {
        ArrayList<CategoryInfo> ret = new ArrayList<>();
        for (CategoryChildInfo1 category : categories) {
            ret.add(category.getCategoryInfo());
        }
        return ret;
    }

    /**
     * The tags of one first-level category; empty when the id is unknown.
     */
    public ArrayList<CategoryChildInfo2> getChildInfos(String ctgId) {
        // The first category with this id and non-null tags wins. A match with null tags is passed
        // over, so the search goes on. The list returned is the stored one itself, so changing it
        // changes the tree.
        for (CategoryChildInfo1 category : categories) {
            if (category.getCategoryInfo().getCtgId().equals(ctgId) && category.getChilds() != null) {
                return category.getChilds();
            }
        }
        return new ArrayList<>();
    }
}
