/*
 * Each public method obtains an observable from MatchApi, wrapping the order id in a request body
 * where needed. It then threads it with RxSchedulers.ioMain, binds it to the passed
 * LoadingDialog's lifecycle and subscribes the caller's BaseObserver. The class keeps no state of
 * its own beyond the singleton, and all four methods follow the same three-step chain.
 */
package com.ixnetro.match.net;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.match.model.MatchInstantScoreList;
import com.ixnetro.match.model.MatchOrderModel;
import com.ixnetro.match.model.TicketDetailModel;
import com.ixnetro.match.net.protocol.BetReq;
import com.ixnetro.match.net.protocol.OrderReq;
import com.ixnetro.match.net.protocol.TicketReq;

import java.util.List;

/**
 * Facade over MatchApi: each call runs on io, answers on the main thread, ends with the screen
 * that asked, and is delivered to the given observer.
 */
public class MatchApi2 {
    private static final MatchApi2 INSTANCE = new MatchApi2();

    public static MatchApi2 getInstance() {
        return INSTANCE;
    }

    /**
     * A MatchApi is requested from ApiClient on every call rather than kept in a field.
     */
    private MatchApi getApi() {
        return ApiClient.getInstance().create(MatchApi.class);
    }

    /**
     * loadingDialog is dereferenced directly, so a null dialog throws before the request is
     * subscribed.
     */
    public void bet(LoadingDialog loadingDialog, BetReq betReq, BaseObserver<String> observer) {
        getApi().placeBet(betReq)
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    /**
     * Sends no request body; the observer gets one MatchInstantScoreList per match day.
     */
    public void getInstantScore(LoadingDialog loadingDialog, BaseObserver<List<MatchInstantScoreList>> observer) {
        getApi().getInstantScores()
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    /**
     * Order detail and ticket list are separate requests, so callers that need both fire two calls
     * and may get the answers in either order.
     */
    public void getOrderDetail(LoadingDialog loadingDialog, String orderId, BaseObserver<MatchOrderModel> observer) {
        getApi().getOrderDetail(new OrderReq(orderId))
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }

    public void getTicketDetails(LoadingDialog loadingDialog, String orderId, BaseObserver<List<TicketDetailModel>> observer) {
        getApi().getTicketDetails(new TicketReq(orderId))
                .compose(RxSchedulers.ioMain())
                .compose(loadingDialog.bindLifecycle())
                .subscribe(observer);
    }
}
