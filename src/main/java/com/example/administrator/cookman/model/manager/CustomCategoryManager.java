/*
 * Stores the category tree as JSON in private SharedPreferences and restores it. Called with a
 * fresh list, initData only saves that list. It does not hand the list to CookCategoryManager.
 * Called with null, it reads the last saved JSON and loads it into CookCategoryManager. If nothing
 * was ever saved, it changes nothing.
 */
package com.example.administrator.cookman.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.administrator.cookman.model.entity.CookEntity.CategoryChildInfo1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps the last loaded categories in the app's preferences, so that when loading fails (null)
 * the home still shows the stored ones.
 */
public class CustomCategoryManager {
    private static final CustomCategoryManager INSTANCE = new CustomCategoryManager();

    private static final String PREFS = "cookman_category";
    private static final String KEY_CATEGORIES = "categories";

    public static CustomCategoryManager getInstance() {
        return INSTANCE;
    }

    public void initData(Context context, ArrayList<CategoryChildInfo1> categories) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        if (categories != null) {
            // apply writes in the background, and the early return skips the restore branch.
            prefs.edit().putString(KEY_CATEGORIES, gson.toJson(categories)).apply();
            return;
        }
        String stored = prefs.getString(KEY_CATEGORIES, null);
        if (stored != null) {
            // The TypeToken carries the generic element type that erasure would lose, so Gson
            // builds CategoryChildInfo1 objects rather than maps.
            ArrayList<CategoryChildInfo1> restored = gson.fromJson(stored,
                    new TypeToken<ArrayList<CategoryChildInfo1>>() {}.getType());
            CookCategoryManager.getInstance().initDatas(restored);
        }
    }
}
