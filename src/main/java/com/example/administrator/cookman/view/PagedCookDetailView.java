/*
 * Callbacks for a paged recipe list: results arrive with their page number, plus error display and
 * clearing of shown results.
 */
package com.example.administrator.cookman.view;

import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;

import java.util.ArrayList;

public interface PagedCookDetailView {
    void showResults(ArrayList<CookDetail> cookDetails, int page);

    void showError(String message);

    void clearResults();
}
