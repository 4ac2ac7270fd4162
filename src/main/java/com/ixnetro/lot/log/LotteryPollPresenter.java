/*
 * Polls a given set of lotteries for LongDragonFragment, runs a one-second countdown over them,
 * and tracks which lotteries stop waiting for a result so the view can refresh. pollLotteries
 * fetches the ids, merges them into a map keyed by lottery id and starts the ticker, retrying
 * every 5 seconds while requests fail. Each tick recomputes showTime and compares this tick's
 * waiting ids with the previous tick's, kept in waitingIds. It posts view.refresh to the main
 * thread when needed and, every tenth tick, re-requests ids through fetchLotteriesByIds; that
 * response restarts the ticker.
 */
package com.ixnetro.lot.log;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BasePresenter;
import com.ixnetro.lot.component.ui.home.LongDragonFragment;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.LogFacade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LotteryPollPresenter extends BasePresenter<LongDragonFragment> {

    /**
     * Keyed by lotteryId in first-insertion order; a returned model replaces the old one in place.
     * Responses from both pollLotteries and fetchLotteriesByIds are merged here.
     */
    private LinkedHashMap<Integer, LotteryModel> lotteries = new LinkedHashMap<>();
    private Disposable countdownDisposable;
    private Disposable requestDisposable;
    /**
     * Holds the latest pending retry so that a new failure or cancelRequests can cancel it.
     */
    private Timer retryTimer;
    /**
     * Used to post refresh calls to the main thread from the ticker's doOnNext, which runs before
     * the ioMain scheduling step.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids that were waiting on the previous tick. The value carries across countdown restarts, so
     * the first tick after a restart still compares against the old set.
     */
    private Set<Integer> waitingIds = new HashSet<>();

    /**
     * A null or empty ids string is never requested. It instead stops the ticker, the pending
     * request and any pending retry.
     */
    public void pollLotteries(String ids) {
        if (view != null && !TextUtils.isEmpty(ids)) {
            LotteryApi.getInstance().getLotteriesByIds(ids)
                    .compose(view.bindLifecycle())
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new BaseObserver<List<LotteryModel>>() {
                        @Override
                        protected void onSuccess(long systemTime, List<LotteryModel> data) {
                            for (LotteryModel model : data) {
                                lotteries.put(model.lotteryId, model);
                            }
                            view.stopRefresh();
                            // Starts or restarts the ticker from this response's server time, over
                            // a copy of all merged models, including those from earlier polls.
                            startCountdown(systemTime, new ArrayList<>(lotteries.values()));
                        }

                        @Override
                        protected void onFailure(int errCode, String msg) {
                            // Cancels the previous retry, then schedules a single new attempt with
                            // the same ids after 5000 ms. The task cancels its own Timer so the
                            // timer thread ends after that one run, and a further failure
                            // schedules the next attempt.
                            if (retryTimer != null) {
                                retryTimer.cancel();
                            }
                            Timer timer = new Timer();
                            retryTimer = timer;
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    pollLotteries(ids);
                                }
                            };
                            timer.schedule(task, 5000);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            dispose();
                        }
                    });
        } else {
            cancelRequests();
        }
    }

    public void cancelRequests() {
        if (retryTimer != null) {
            retryTimer.cancel();
        }
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    /**
     * 获取开奖结果的彩种以id字符串形式呈现,传到这儿
     */
    private void fetchLotteriesByIds(String ids) {
        LogFacade.logInfo("waitNumberIds ids-->" + ids);
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        requestDisposable = LotteryApi.getInstance().getLotteriesByIds(ids)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.ioMain())
                .subscribe(resp -> {
                    // A response with a non-zero code is dropped, and the ticker keeps its old
                    // data.
                    if (resp.code == 0) {
                        for (LotteryModel model : resp.data) {
                            lotteries.put(model.lotteryId, model);
                        }
                        startCountdown(resp.system_time, new ArrayList<>(lotteries.values()));
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * showTime is computed as (deadline - systemTime) / 1000 - progress seconds. Example: a
     * deadline 30000 ms past systemTime shows 30 at tick 0 and reaches 0 at tick 30, when the
     * lottery starts waiting.
     */
    private void startCountdown(long systemTime, List<LotteryModel> list) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }

        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .doOnNext(progress -> {
                    List<Integer> ids = new ArrayList<>();
                    // A set, so an id that is both expired and marked "正在开奖" is counted once.
                    Set<Integer> waitNumberIds = new HashSet<>();
                    for (LotteryModel model : list) {
                        if ("j".equals(model.type)) {
                            continue;
                        }
                        model.showTime = (model.deadline - systemTime) / 1000 - progress;
                        if (model.showTime <= 0) {
                            // 不是"停盘"直接塞入 ids 再重新加载数据
                            if (!model.currentIssue.contains("停盘")) {
                                ids.add(model.lotteryId);
                            }
                            waitNumberIds.add(model.lotteryId);
                        }
                        if ("正在开奖".equals(model.lastLuckyNumbers)) {
                            waitNumberIds.add(model.lotteryId);
                        }
                    }
                    // openedIds holds the ids that were waiting on the last tick and are not
                    // waiting now.
                    List<Integer> openedIds = new ArrayList<>();
                    for (Integer lastWaitNumberId : waitingIds) {
                        if (!waitNumberIds.contains(lastWaitNumberId)) {
                            openedIds.add(lastWaitNumberId);
                        }
                    }
                    LogFacade.logWarn("lastWaitNumberIds ids-->" + waitingIds);
                    LogFacade.logError("openedIds ids-->" + openedIds);
                    LogFacade.logInfo("waitNumberIds ids-->" + waitNumberIds);
                    // The view refreshes when waiting starts from an empty set, when any id stops
                    // waiting, or on ticks 9, 19, 29 and so on. Example: a previous set {3} and a
                    // current set {} give openedIds [3] and trigger a refresh.
                    if ((waitingIds.isEmpty() && !waitNumberIds.isEmpty()) || !openedIds.isEmpty() || progress % 10 == 9) {
                        mainHandler.post(view::refresh);
                    }
                    // A copy is stored so the next tick compares against this tick's set.
                    waitingIds = copySet(waitNumberIds);
                    // 开始加载数据
                    if (!waitNumberIds.isEmpty() && progress % 10 == 9) {
                        fetchLotteriesByIds(TextUtils.join(",", waitNumberIds));
                    } else if (!ids.isEmpty() && progress % 10 == 9) {
                        fetchLotteriesByIds(TextUtils.join(",", ids));
                    }
                })
                .compose(RxSchedulers.ioMain())
                .compose(view.bindLifecycle())
                .subscribe(progress -> view.updateLotteries(list), Throwable::printStackTrace);
    }

    /**
     * Returns a new set, so the stored waiting ids do not share the tick's set; a null input gives
     * an empty set.
     */
    private Set<Integer> copySet(Set<Integer> from) {
        Set<Integer> to = new HashSet<>();
        if (null != from) {
            to.addAll(from);
        }
        return to;
    }
}
