/*
 * Loads further pages of a name search, one page per loadMore call, and passes each page to the
 * view. page is the last page the view has. It starts at 1 and rises only when a page arrives, so
 * a failed request asks for the same page again on the next call. Example with totalPages 3: a
 * request for page 2, then page 3, then loadMore makes no more requests. The screen's destruction
 * reaches unsubscribe through BaseActivity.
 */
package com.example.administrator.cookman.presenter;

import android.content.Context;

import com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity.SearchCookMenuSubscriberResultInfo;
import com.example.administrator.cookman.model.interfaces.ICookRespository;
import com.example.administrator.cookman.model.respository.CookRespository;
import com.example.administrator.cookman.util.ErrorMessageUtil;
import com.example.administrator.cookman.view.CookDetailListView;

import rx.Subscriber;

/**
 * Pages 2 and on of a search by name; page one comes with the screen.
 */
public class SearchResultPresenter extends BasePresenter {
    private CookDetailListView view;

    private ICookRespository repository;

    /**
     * Only the latest request is kept, so unsubscribe cancels that one alone.
     */
    private MorePageSubscriber moreSubscriber;

    private String searchName;

    private int page = 1;

    private int totalPages;

    public SearchResultPresenter(Context context, String searchName, int totalPages, CookDetailListView view) {
        super(context);
        this.searchName = searchName;
        this.totalPages = totalPages;
        this.view = view;
        repository = CookRespository.getInstance();
    }

    @Override
    public void unsubscribe() {
        if (moreSubscriber != null) {
            moreSubscriber.unsubscribe();
        }
    }

    public void loadMore() {
        // At or past the last page no request is sent, and the view is only told showLoading.
        if (page >= totalPages) {
            if (view != null) {
                view.showLoading();
            }
            return;
        }
        moreSubscriber = new MorePageSubscriber();
        // Pages hold 20 recipes, the page number counts in steps of that size, and results arrive
        // on the main thread through the executor.
        executor.execute(repository.searchCookMenuByName(searchName, page + 1, 20), moreSubscriber);
    }

    private class MorePageSubscriber extends Subscriber {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (view != null) {
                view.showError(ErrorMessageUtil.getErrorMessage(e));
            }
        }

        @Override
        public void onNext(Object o) {
            page++;
            if (view != null) {
                // The repository's observables are raw, so the page arrives as Object and is cast
                // to its known type.
                view.showResults(((SearchCookMenuSubscriberResultInfo) o).getResult().getList());
            }
        }
    }
}
