/*
 * Runs a paged recipe search by parent ID, 20 items per page, and passes results to a
 * CookSearchView. search resets page to 1 and uses FirstPageSubscriber, whose result sets total;
 * loadMore advances page and queries through MorePageSubscriber only while page does not exceed
 * total. Both subscribers are kept in fields so unsubscribe can cancel them, and each error path
 * cancels its own subscriber before reporting to the view.
 */
package com.example.administrator.cookman.presenter;

import android.content.Context;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.subscriberEntity.SearchCookMenuSubscriberResultInfo;
import com.example.administrator.cookman.model.interfaces.ICookRespository;
import com.example.administrator.cookman.model.respository.CookRespository;
import com.example.administrator.cookman.util.ErrorMessageUtil;
import com.example.administrator.cookman.view.CookSearchView;

import rx.Subscriber;

public class CookSearchPresenter extends BasePresenter {
    private CookSearchView view;

    private ICookRespository repository;

    private MorePageSubscriber moreSubscriber;

    private FirstPageSubscriber firstSubscriber;

    /**
     * Current page, starting at 1; advanced by loadMore and reset by search.
     */
    private int page = 1;

    // 总页数
    private int total = 1;

    public CookSearchPresenter(Context context, CookSearchView view) {
        super(context);
        this.view = view;
        repository = CookRespository.getInstance();
    }

    @Override
    public void unsubscribe() {
        if (firstSubscriber != null) {
            firstSubscriber.unsubscribe();
        }

        if (moreSubscriber != null) {
            moreSubscriber.unsubscribe();
        }
    }

    public void search(String parentID) {
        page = 1;

        firstSubscriber = new FirstPageSubscriber();
        executor.execute(repository.searchCookMenuByID(parentID, page, 20), firstSubscriber);
    }

    public void loadMore(String parentID) {
        // Increment first, then check: with total 3 and page 3, page becomes 4, fails the check
        // and is put back to 3.
        page++;

        if (page <= total) {
            moreSubscriber = new MorePageSubscriber();
            executor.execute(repository.searchCookMenuByID(parentID, page, 20), moreSubscriber);
        } else {
            // 页码回退
            page--;

            if (view != null) {
                // Uses the protected context inherited from BasePresenter to read the message
                // string.
                view.showLoadMoreError(context.getString(R.string.toast_msg_no_more_data));
            }
        }
    }

    private class FirstPageSubscriber extends Subscriber {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (firstSubscriber != null) {
                firstSubscriber.unsubscribe();
            }

            if (view != null) {
                view.showError(ErrorMessageUtil.getErrorMessage(e));
            }
        }

        @Override
        public void onNext(Object o) {
            handleResult((SearchCookMenuSubscriberResultInfo) o);
        }

        public void handleResult(SearchCookMenuSubscriberResultInfo resultInfo) {
            // Total is taken from the first page only, and loadMore relies on it; until a search
            // succeeds it stays 1, so loadMore reports no more data.
            total=resultInfo.getResult().getTotal();

            if (view != null) {
                view.showResults(resultInfo.getResult().getList());
            }

            onCompleted();
        }
    }

    private class MorePageSubscriber extends Subscriber {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (moreSubscriber != null) {
                moreSubscriber.unsubscribe();
            }

            if (view != null) {
                // Unlike the first-page path, this passes the raw exception message rather than
                // the ErrorMessageUtil text.
                view.showLoadMoreError(e.getMessage());
            }
        }

        @Override
        public void onNext(Object o) {
            handleResult((SearchCookMenuSubscriberResultInfo) o);
        }

        public void handleResult(SearchCookMenuSubscriberResultInfo resultInfo) {
            if (view != null) {
                view.showMoreResults(resultInfo.getResult().getList());
            }

            onCompleted();
        }
    }
}
