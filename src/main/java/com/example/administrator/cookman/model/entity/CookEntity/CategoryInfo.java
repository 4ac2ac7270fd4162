/*
 * A category's id and display name. The id is what recipes list in ctgIds and what a search by
 * category matches.
 */
package com.example.administrator.cookman.model.entity.CookEntity;

public class CategoryInfo {
    private String ctgId;
    private String name;

    public String getCtgId() {
        return ctgId;
    }

    public String getName() {
        return name;
    }
}
