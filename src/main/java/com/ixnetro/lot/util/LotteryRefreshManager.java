/*
 * Loads the hot lottery list and then runs a one-second countdown over it, posting the list on
 * EventBus after every tick. Lotteries whose countdown reaches zero are requested again by id. The
 * returned values are merged into the list in place, and the countdown restarts from the new
 * server time. lotteryList and LotteryUtils.lotteries hold one shared list, and synchronized(this)
 * guards reads and writes across the io threads. stopTimers cancels both the countdown and any
 * pending refresh.
 */
package com.ixnetro.lot.util;

import android.text.TextUtils;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.lot.model.CommonModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 彩种列表信息的刷新
 */

public class LotteryRefreshManager {
    private Disposable configDisposable;
    /**
     * The in-flight by-id request; each refreshExpired call disposes the previous one first, so at
     * most one runs at a time.
     */
    private Disposable refreshDisposable;
    /**
     * The current interval subscription; each scheduleCountdown call replaces it and its tick
     * count restarts at 0.
     */
    private Disposable countdownDisposable;
    /**
     * Null until the first successful fetch; the countdown that reads it only starts after that
     * fetch.
     */
    private List<LotteryModel> lotteryList;
    private List<Integer> expiredIds = new ArrayList<>();
    public int maxRetries = 15;

    private LotteryRefreshManager() {
    }

    public static LotteryRefreshManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init() {
    }

    public void fetchLotteries() {
        // The result is delivered 500 ms after the request completes.
        LotteryApi.getInstance().getHotLotteries()
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<LotteryModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<LotteryModel> lotteryModelList) {
                        // Both fields point to the same list object, so the in-place updates in
                        // refreshExpired are also seen through LotteryUtils.lotteries.
                        LotteryUtils.lotteries = lotteryModelList;
                        lotteryList = LotteryUtils.lotteries;
                        scheduleCountdown(systemTime, lotteryList);
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        // The Timer fires once after 5000 ms, stops its own thread and then
                        // fetches again, so each failure schedules one more attempt.
                        final Timer timer = new Timer();
                        timer
                                .schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        fetchLotteries();
                                    }
                                }, 5000);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dispose();
                    }
                });
    }

    public void stopConfigRequest() {
        if (configDisposable != null && !configDisposable.isDisposed()) {
            configDisposable.dispose();
        }
    }

    /**
     * The retry Timer in fetchLotteries is not affected by this.
     */
    public void stopTimers() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
    }

    /**
     * ids1 is a comma-separated list of lottery ids built by the countdown.
     */
    private void refreshExpired(String ids1) {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        refreshDisposable = LotteryApi.getInstance().getLotteriesByIds(ids1).subscribeOn(Schedulers.io()).subscribe(resp -> {
            // Responses with any other code are ignored, and the countdown keeps running on the
            // old deadlines.
            if (resp.code == 0) {
                List<LotteryModel> lotteryModelList = resp.data;
                synchronized (this) {
                // Each returned model updates the first list entry with the same lotteryId;
                // returned ids absent from the list are skipped.
                for (int i = 0; i < lotteryModelList.size(); i++) {
                    LotteryModel model = lotteryModelList.get(i);
                    for (LotteryModel mm : lotteryList) {
                        if (model.lotteryId != mm.lotteryId)
                            continue;
                        mm.currentIssue = model.currentIssue;
                        mm.deadline = model.deadline;
                        mm.icon = model.icon;
                        mm.lastIssue = model.lastIssue;
                        mm.lastLuckyNumbers = model.lastLuckyNumbers;
                        mm.name = model.name;
                        mm.type = model.type;
                        break;
                    }
                }
                }
                // Restarting recomputes every showTime from the fresh server time, and the tick
                // count starts again at 0.
                scheduleCountdown(resp.system_time, lotteryList);
            }
        }, Throwable::printStackTrace);
    }

    private void scheduleCountdown(long systemTime, List<LotteryModel> lotteryModelList1) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        // Ticks that arrive while downstream is still busy are dropped rather than queued.
        countdownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).onBackpressureDrop().doOnNext(aLong -> {

            List<Integer> ids = new ArrayList<>();
            synchronized (this) {
            for (LotteryModel mm : lotteryModelList1) {
                if ("j".equals(mm.type)) continue;
                // showTime is seconds left, minus ticks elapsed: deadline 1,000,030,000 and
                // systemTime 1,000,000,000 give 30 s, so at tick 5 showTime is 25.
                mm.showTime = (mm.deadline - systemTime) / 1000 - aLong;
                // Entries whose currentIssue contains "停盘" are never requested again even when
                // their time has run out.
                if (mm.showTime <= 0 && !mm.currentIssue.contains("停盘")) {
                    ids.add(mm.lotteryId);
                }
            }
            }
            // expired lotteries are re-fetched every third tick
            if (!ids.isEmpty() && aLong % 3 == 2) {
                refreshExpired(TextUtils.join(",", ids));
            }
        }).compose(RxSchedulers.ioMain()).subscribe(o -> {
            // Each tick gets a new wrapper, but its data is the live list, so subscribers see
            // later in-place updates.
            CommonModel<List<LotteryModel>> lotteryModelCommonModel=new CommonModel<>();
            lotteryModelCommonModel.data = lotteryModelList1;
            // While the post runs, the lock stops the tick handler and the refresh merge from
            // changing the list.
            synchronized (this) {
                EventBus.getDefault().post(lotteryModelCommonModel);
            }
        }, Throwable::printStackTrace);
    }

    private static class InstanceHolder {
        static LotteryRefreshManager INSTANCE = new LotteryRefreshManager();
    }
}
