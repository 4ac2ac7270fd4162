/*
 * One page of search results, as built by CookRespository.toPage. total is the number of pages for
 * the whole match, not the number of recipes on this page. list holds only this page's recipes.
 */
package com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity;

import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;

import java.util.ArrayList;

/**
 * One page of recipes; total is the number of pages.
 */
public class SearchCookMenuSubscriberResultInfo {
    private Result result;

    /**
     * The outer class can fill Result's private fields directly. The list is stored as given,
     * without a copy.
     */
    public SearchCookMenuSubscriberResultInfo(int total, ArrayList<CookDetail> list) {
        result = new Result();
        result.total = total;
        result.list = list;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * Pages of the full match. For example, 45 matches at 20 per page give 3, and no matches
         * give 0.
         */
        private int total;
        private ArrayList<CookDetail> list;

        public int getTotal() {
            return total;
        }

        public ArrayList<CookDetail> getList() {
            return list;
        }
    }
}
