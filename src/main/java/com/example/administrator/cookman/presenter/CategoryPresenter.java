/*
 * Loads recipe categories through the repository, fills two category managers with the result and
 * notifies the callback view. loadCategories creates a CategorySubscriber, keeps it in a field so
 * unsubscribe can cancel it, and hands it with the category query to the executor. On success both
 * managers receive the child list and the view shows categories; on error the custom manager is
 * initialized with null and the view is asked to reload home.
 */
package com.example.administrator.cookman.presenter;

import android.content.Context;

import com.example.administrator.cookman.CategoryCallback;
import com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity.CategorySubscriberResultInfo;
import com.example.administrator.cookman.model.interfaces.ICookRespository;
import com.example.administrator.cookman.model.manager.CookCategoryManager;
import com.example.administrator.cookman.model.manager.CustomCategoryManager;
import com.example.administrator.cookman.model.respository.CookRespository;

import rx.Subscriber;

public class CategoryPresenter extends BasePresenter {
    /**
     * Shadows the protected context of BasePresenter; the constructor sets both to the same
     * argument.
     */
    private Context context;

    private CategoryCallback view;

    private CategorySubscriber categorySubscriber;

    private ICookRespository repository;

    public CategoryPresenter(Context context,CategoryCallback view) {
        super(context);
        this.context = context;

        repository = CookRespository.getInstance();

        this.view = view;
    }

    @Override
    public void unsubscribe() {
        if (categorySubscriber != null)
            categorySubscriber.unsubscribe();
    }

    public void loadCategories() {
        // Each call replaces the field, so unsubscribe cancels only the latest request.
        categorySubscriber = new CategorySubscriber();
        executor.execute(repository.getCategoryQuery(), categorySubscriber);
    }

    private class CategorySubscriber extends Subscriber {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (categorySubscriber != null) {
                categorySubscriber.unsubscribe();
            }

            // Passing null still initializes the custom manager, so it is set up even when the
            // query fails.
            CustomCategoryManager.getInstance().initData(context,null);

            if(view!=null)
                view.reloadHome();
        }

        @Override
        public void onNext(Object o) {
            handleResult((CategorySubscriberResultInfo) o);
        }

        public void handleResult(CategorySubscriberResultInfo resultInfo) {
            CookCategoryManager.getInstance().initDatas(resultInfo.getResult().getChilds());

            CustomCategoryManager.getInstance().initData(context,resultInfo.getResult().getChilds());

            if (view != null)
                view.showCategories();

            onCompleted();
        }
    }
}
