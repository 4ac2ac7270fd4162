/*
 * Callbacks a recipe-detail list screen implements to show results, an error message or a loading
 * state.
 */
package com.example.administrator.cookman.view;

import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;

import java.util.ArrayList;

public interface CookDetailListView {
    void showResults(ArrayList<CookDetail> cookDetails);

    void showError(String message);

    void showLoading();
}
