/*
 * Loads the lottery list for BuyHallFragment, merges each response into a map keyed by lottery id,
 * and runs a one-second countdown over a snapshot of that map. loadLotteries fetches the full list
 * and starts the countdown. Each tick recomputes every model's showTime, and once countdowns reach
 * zero it calls fetchLotteriesByIds; that response is merged into the same map and restarts the
 * countdown from the new server time. Starting a ticker or an id request disposes the one held
 * before it, and cancelRequests disposes both.
 */
package com.ixnetro.lot.log;

import android.text.TextUtils;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BasePresenter;
import com.ixnetro.lot.component.ui.home.BuyHallFragment;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CountdownPresenter extends BasePresenter<BuyHallFragment> {

    /**
     * Keyed by lotteryId in first-insertion order, so a lottery returned again replaces its model
     * but keeps its place in the snapshot list. Writes and snapshot copies are done under
     * synchronized (lotteries) because the by-id callback is subscribed on Schedulers.io with no
     * switch back, while the full-list callback goes through ioMain.
     */
    private LinkedHashMap<Integer, LotteryModel> lotteries = new LinkedHashMap<>();
    private Disposable countdownDisposable;
    private Disposable requestDisposable;

    public void loadLotteries() {
        if (view != null) {
            LotteryApi.getInstance().getLotteries()
                    .delay(500, TimeUnit.MILLISECONDS)
                    .compose(view.bindLifecycle())
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new BaseObserver<List<LotteryModel>>() {
                        @Override
                        protected void onSuccess(long systemTime, List<LotteryModel> data) {
                            // Publishes the raw server list through the static
                            // LotteryUtils.lotteries field, separately from the merged map below.
                            LotteryUtils.lotteries = data;
                            List<LotteryModel> snapshot;
                            synchronized (lotteries) {
                                for (LotteryModel model : data) {
                                    lotteries.put(model.lotteryId, model);
                                }
                                // The copy is taken under the lock, so merges made later do not
                                // change the list the ticker iterates. The old models stay in it
                                // until the countdown restarts.
                                snapshot = new ArrayList<>(lotteries.values());
                            }
                            view.dismissLoading();
                            // systemTime is the server clock from this response, and countdowns
                            // are measured from it, not from the device clock.
                            startCountdown(systemTime, snapshot);
                        }

                        @Override
                        protected void onFailure(int errCode, String msg) {
                            view.dismissLoading();
                            // Error code 10000 reaches the view as 1 and every other code as 2.
                            // The ticker is then stopped so old countdowns do not keep running
                            // after a failed reload.
                            view.showError(errCode == 10000 ? 1 : 2, msg);
                            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                                countdownDisposable.dispose();
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            dispose();
                        }
                    });
        }
    }

    /**
     * Either field may still be null if nothing was started, hence the null checks before
     * disposing.
     */
    public void cancelRequests() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    private void fetchLotteriesByIds(String ids) {
        // Only one by-id request is kept in flight: a newer call cancels the older one, whose
        // response is then never merged.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        requestDisposable = LotteryApi.getInstance().getLotteriesByIds(ids)
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    // A response with a non-zero code is dropped, and the current ticker keeps
                    // running on its old data.
                    if (resp.code == 0) {
                        List<LotteryModel> snapshot;
                        synchronized (lotteries) {
                            for (LotteryModel model : resp.data) {
                                lotteries.put(model.lotteryId, model);
                            }
                            snapshot = new ArrayList<>(lotteries.values());
                        }
                        // Replaces the ticker with one based on the new server time and the merged
                        // list, so progress starts again at 0.
                        startCountdown(resp.system_time, snapshot);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * On each tick, showTime = (deadline - systemTime) / 1000 - progress, in whole seconds, where
     * progress counts seconds since this call. Example: a deadline 10000 ms after systemTime shows
     * 10 at tick 0 and 0 at tick 10, when the lottery becomes due for reloading.
     */
    private void startCountdown(long systemTime, List<LotteryModel> list) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .doOnNext(progress -> {
                    List<Integer> ids = new ArrayList<>();
                    List<Integer> waitNumberIds = new ArrayList<>();
                    for (LotteryModel model : list) {
                        // Lotteries of type "j" get no countdown and are never reloaded from here.
                        if ("j".equals(model.type)) {
                            continue;
                        }
                        model.showTime = (model.deadline - systemTime) / 1000 - progress;
                        if (model.showTime <= 0) {
                            // 不是"停盘"直接塞入 ids 再重新加载数据
                            if (!model.currentIssue.contains("停盘")) {
                                ids.add(model.lotteryId);
                            }
                            // Every expired lottery waits for its result, whether or not its
                            // currentIssue contains "停盘".
                            waitNumberIds.add(model.lotteryId);
                        }
                        // A lottery showing "正在开奖" also waits. If it has also expired, its id
                        // appears twice in the joined request.
                        if ("正在开奖".equals(model.lastLuckyNumbers)) {
                            waitNumberIds.add(model.lotteryId);
                        }
                    }
                    // 开始加载数据
                    if (!waitNumberIds.isEmpty() && progress % 15 == 14) {//等开奖结果
                        fetchLotteriesByIds(TextUtils.join(",", waitNumberIds));
                    } else if (!ids.isEmpty() && progress % 3 == 2) {//封盘倒计时
                        fetchLotteriesByIds(TextUtils.join(",", ids));
                    }
                })
                .compose(RxSchedulers.ioMain())
                .compose(view.bindLifecycle())
                .subscribe(progress -> {
                    // Each tick passes the same list to the view after doOnNext has updated its
                    // showTime values.
                    view.onLotteriesLoaded(list);
                }, Throwable::printStackTrace);
    }
}
