/*
 * Builds the cookbook home screen from a category list, a tag list and a search box. Categories
 * come from CookCategoryManager. The tag list starts with the first category's tags and is
 * replaced each time onCategorySelected reports a category, while onTagSelected opens
 * CookListActivity for that tag. A search runs CookRespository's name search through
 * RxJavaExecuter, with JobExecutor and UIThread passed as its executors, and its result opens
 * CookSearchResultActivity. refreshData needs the adapters built in onCreateView, and the search
 * subscriber kept in a field is unsubscribed when the view is destroyed.
 */
package com.example.administrator.cookman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryChildInfo2;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryInfo;
import com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity.SearchCookMenuSubscriberResultInfo;
import com.example.administrator.cookman.model.executer.JobExecutor;
import com.example.administrator.cookman.model.executer.RxJavaExecuter;
import com.example.administrator.cookman.model.executer.UIThread;
import com.example.administrator.cookman.model.manager.CookCategoryManager;
import com.example.administrator.cookman.model.respository.CookRespository;
import com.example.administrator.cookman.ui.activity.CookListActivity;
import com.example.administrator.cookman.ui.activity.CookSearchResultActivity;
import com.example.administrator.cookman.ui.adapter.CategoryAdapter;
import com.example.administrator.cookman.ui.adapter.CategoryChildAdapter;
import com.example.administrator.cookman.util.ErrorMessageUtil;
import com.example.administrator.cookman.util.ToastUtil;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * Cookbook home: a search field above, first-level categories on the left, the chosen one's tags on
 * the right. A tag opens its recipes; a search opens the first page of recipes by name.
 */
public class MainFragment extends Fragment implements CategoryAdapter.OnCategorySelectedListener,
        CategoryChildAdapter.OnTagSelectedListener {
    private CategoryAdapter categoryAdapter;
    private CategoryChildAdapter childAdapter;
    /**
     * Holds the subscriber of the latest search, so onDestroyView can stop its result from
     * arriving after the view is gone.
     */
    private Subscriber searchSubscriber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_main_cook, container, false);
        RecyclerView categoryList = view.findViewById(R.id.recyclerview_category);
        RecyclerView tagList = view.findViewById(R.id.recyclerview_tag);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        tagList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both adapters get this fragment as their listener, so taps arrive in onCategorySelected
        // and onTagSelected below.
        categoryAdapter = new CategoryAdapter(this);
        childAdapter = new CategoryChildAdapter(this);
        categoryList.setAdapter(categoryAdapter);
        tagList.setAdapter(childAdapter);
        final EditText searchEdit = view.findViewById(R.id.edit_search);
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
        // Runs last because refreshData fills categoryAdapter and childAdapter, which stay null
        // until the lines above create them.
        refreshData();
        return view;
    }

    private void search(final String name) {
        // Requests page 1 with 20 recipes per page; the name is passed exactly as typed, and the
        // subscriber is stored in the field as it is created.
        new RxJavaExecuter(JobExecutor.instance(), UIThread.instance()).execute(
                CookRespository.getInstance().searchCookMenuByName(name, 1, 20), searchSubscriber = new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the search is shown as a toast with the message
                        // ErrorMessageUtil derives from the exception.
                        ToastUtil.show(getContext(), ErrorMessageUtil.getErrorMessage(e));
                    }

                    @Override
                    public void onNext(Object o) {
                        // onNext gets an untyped Object, which is cast to the search result; the
                        // page's total and list go to the result screen together with the searched
                        // name.
                        SearchCookMenuSubscriberResultInfo.Result page = ((SearchCookMenuSubscriberResultInfo) o).getResult();
                        CookSearchResultActivity.start(getActivity(), name, page.getTotal(), page.getList());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (searchSubscriber != null) {
            searchSubscriber.unsubscribe();
        }
        super.onDestroyView();
    }

    public void refreshData() {
        ArrayList<CategoryInfo> categories = CookCategoryManager.getInstance().getCategoryInfos();
        categoryAdapter.setItems(CategoryAdapter.toCategoryItems(categories));
        // With no categories the tag list is emptied without calling getChildInfos, because
        // categories.get(0) would throw on an empty list.
        showTags(categories.isEmpty() ? new ArrayList<CategoryChildInfo2>()
                : CookCategoryManager.getInstance().getChildInfos(categories.get(0).getCtgId()));
    }

    /**
     * The home has no panel of its own to close, so back always goes to the activity.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onCategorySelected(String ctgId) {
        // Replaces the whole tag list with the chosen category's tags.
        showTags(CookCategoryManager.getInstance().getChildInfos(ctgId));
    }

    @Override
    public void onTagSelected(String tagId, String tag) {
        CookListActivity.start(getActivity(), tagId, tag);
    }

    private void showTags(ArrayList<CategoryChildInfo2> tags) {
        childAdapter.setItems(CategoryChildAdapter.toTagRows(tags));
    }
}
