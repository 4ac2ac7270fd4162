/*
 * Serves the category tree and paged recipe searches from one JSON file in the app's assets. Each
 * query is wrapped in a deferred observable, so no work happens until it is subscribed. The file
 * is parsed into CookData on first use and then kept. init must have given the context before the
 * first subscription. Searches filter the full recipe list, then toPage cuts out the requested
 * page.
 */
package com.example.administrator.cookman.model.respository;

import android.content.Context;

import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;
import com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity.CategorySubscriberResultInfo;
import com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity.SearchCookMenuSubscriberResultInfo;
import com.example.administrator.cookman.model.interfaces.ICookRespository;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Recipes and categories from the cookbook bundled in assets/cook_data.json. The file is read once,
 * on the thread the observable is subscribed on.
 */
public class CookRespository implements ICookRespository {
    private static final String DATA_FILE = "cook_data.json";

    private static CookRespository instance;

    /**
     * Application context from init, so the singleton never holds on to a screen.
     */
    private Context context;

    /**
     * Null until loadData parses the file, then reused by every query.
     */
    private CookData data;

    /**
     * Lazy and synchronized, so threads racing here still share one instance.
     */
    public static synchronized CookRespository getInstance() {
        if (instance == null) {
            instance = new CookRespository();
        }
        return instance;
    }

    /**
     * The cookbook screens hand in their application context before the first query.
     */
    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    @Override
    public Observable getCategoryQuery() {
        // fromCallable defers the file read to subscription time, on the job executor thread.
        return Observable.fromCallable(new Callable<CategorySubscriberResultInfo>() {
            @Override
            public CategorySubscriberResultInfo call() throws Exception {
                return loadData().categories;
            }
        });
    }

    @Override
    public Observable searchCookMenuByID(final String cid, final int page, final int size) {
        return Observable.fromCallable(new Callable<SearchCookMenuSubscriberResultInfo>() {
            @Override
            public SearchCookMenuSubscriberResultInfo call() throws Exception {
                ArrayList<CookDetail> found = new ArrayList<>();
                for (CookDetail cook : loadData().recipes) {
                    // Recipes with no tag list are skipped, and a match needs the exact id string.
                    if (cook.getCtgIds() != null && cook.getCtgIds().contains(cid)) {
                        found.add(cook);
                    }
                }
                return toPage(found, page, size);
            }
        });
    }

    @Override
    public Observable searchCookMenuByName(final String name, final int page, final int size) {
        return Observable.fromCallable(new Callable<SearchCookMenuSubscriberResultInfo>() {
            @Override
            public SearchCookMenuSubscriberResultInfo call() throws Exception {
                ArrayList<CookDetail> found = new ArrayList<>();
                for (CookDetail cook : loadData().recipes) {
                    // Case-sensitive substring match, so an empty name matches every recipe.
                    if (cook.getName().contains(name)) {
                        found.add(cook);
                    }
                }
                return toPage(found, page, size);
            }
        });
    }

    private static SearchCookMenuSubscriberResultInfo toPage(ArrayList<CookDetail> found, int page, int size) {
        // size is the divisor here, and pages are numbered from 1. Example with 45 matches and
        // size 20: total = (45 + 19) / 20 = 3. Page 3 gives from 40 and to 45, which is 5 recipes.
        // Page 4 gives from 45 and to 45, which is empty. No matches give total 0 and an empty
        // page.
        int total = (found.size() + size - 1) / size;
        int from = Math.min((page - 1) * size, found.size());
        int to = Math.min(from + size, found.size());
        // The page view is copied into its own list, so the result does not hang on to the full
        // match.
        return new SearchCookMenuSubscriberResultInfo(total, new ArrayList<>(found.subList(from, to)));
    }

    /**
     * synchronized so jobs on the three pool threads that start together parse the file only once.
     * The others wait, then reuse data.
     */
    private synchronized CookData loadData() throws Exception {
        if (data == null) {
            // try-with-resources closes the asset stream even if parsing throws. The exception
            // then reaches the subscriber's onError.
            try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8")) {
                data = new Gson().fromJson(reader, CookData.class);
            }
        }
        return data;
    }

    /**
     * Mirrors the file's top level: Gson maps the keys categories and recipes onto these fields by
     * name.
     */
    private static class CookData {
        CategorySubscriberResultInfo categories;
        ArrayList<CookDetail> recipes;
    }
}
