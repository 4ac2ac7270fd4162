/*
 * The JSON shape of the category tree. CookRespository gets it from the bundled file, through
 * CookData's categories field. The presenters then read getResult().getChilds() to reach the
 * first-level categories.
 */
package com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity;

import com.example.administrator.cookman.model.entity.CookEntity.CategoryChildInfo1;

import java.util.ArrayList;

/**
 * The category tree: {"result":{"childs":[first-level categories]}}.
 */
public class CategorySubscriberResultInfo {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * First-level categories in file order. Each one holds its own tags.
         */
        private ArrayList<CategoryChildInfo1> childs;

        public ArrayList<CategoryChildInfo1> getChilds() {
            return childs;
        }
    }
}
