package com.example.administrator.cookman;

/**
 * What the category load tells the cookbook home: the categories are ready, or loading failed and
 * the home is rebuilt from what is stored.
 */
public interface CategoryCallback {
    void showCategories();

    void reloadHome();
}
