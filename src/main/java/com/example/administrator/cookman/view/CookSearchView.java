/*
 * Callbacks for the paged search screen: first-page results and errors go to showResults and
 * showError, later pages to showMoreResults and showLoadMoreError.
 */
package com.example.administrator.cookman.view;

import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;

import java.util.ArrayList;

public interface CookSearchView {
    void showResults(ArrayList<CookDetail> cookDetails);

    void showMoreResults(ArrayList<CookDetail> cookDetails);

    void showError(String message);

    void showLoadMoreError(String message);
}
