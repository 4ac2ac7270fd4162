/*
 * Runs a one-second countdown for one lottery fetched from the server and posts the same mutated
 * lottery model on the EventBus at each tick. fetchLottery requests the lottery and, on a zero
 * response code, passes it with the server's time to startCountdown. The countdown calls
 * fetchLottery again once the deadline has passed, or while the status checks below hold, so the
 * two methods keep cycling until stop disposes both subscriptions. Each start disposes the
 * previous subscription, so only one fetch and one countdown are live at a time.
 */
package com.ixnetro.lot.util;

import android.text.TextUtils;

import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.lot.event.GenericEvent;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LotteryCountdown {
    private Disposable countdownDisposable;
    private Disposable fetchDisposable;

    private LotteryCountdown() {

    }

    public static LotteryCountdown getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static LotteryCountdown instance = new LotteryCountdown();
    }

    /**
     * Null or empty ids are ignored. A non-zero response code or a failed request leaves the
     * current countdown running unchanged.
     */
    public void fetchLottery(final String lotteryId) {
        if (!TextUtils.isEmpty(lotteryId)) {
            if (fetchDisposable != null && !fetchDisposable.isDisposed()) {
                fetchDisposable.dispose();
            }
            fetchDisposable = LotteryApi.getInstance().getLotteryById("" + lotteryId).subscribeOn(Schedulers.io()).
                    subscribe((Consumer<BaseResp<LotteryModel>>) resp -> {
                        if (resp.code == 0) {
                            final LotteryModel lottery = resp.data;
                            final long systemTime = resp.system_time;
                            startCountdown(systemTime, lottery);
                        }
                    }, Throwable::printStackTrace);
        }
    }

    public void stop() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (fetchDisposable != null && !fetchDisposable.isDisposed()) {
            fetchDisposable.dispose();
        }
    }

    private void startCountdown(long systemTime, final LotteryModel lottery) {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        countdownDisposable = Flowable.interval(0L, 1L, TimeUnit.SECONDS).onBackpressureDrop().doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long number) {
                // Remaining seconds are measured from the server time in the last response, not
                // the device clock. For example, a deadline 10,500 ms after system_time gives
                // 10,500 / 1000 = 10, so ticks 0 to 10 show 10 down to 0.
                lottery.showTime = (lottery.deadline - systemTime) / 1000 - number;
                // 截止后每3秒重新获取；开奖中或停盘时每5秒重新获取
                if (lottery.showTime <= 0 && number % 3 == 2) {
                    fetchLottery("" + lottery.lotteryId);
                } else {
                    if ("正在开奖".equals(lottery.lastLuckyNumbers)
                            || lottery.currentIssue.contains("停盘")) {
                        // Fires on ticks 4, 9 and 14, which is every fifth second.
                        if (number % 5 == 4) {
                            fetchLottery("" + lottery.lotteryId);
                        }
                    }
                }
            }
        }).compose(RxSchedulers.ioMain()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                GenericEvent<LotteryModel> genericEvent = new GenericEvent<>();
                genericEvent.data = lottery;
                EventBus.getDefault().post(genericEvent);
            }
        }, Throwable::printStackTrace);
    }

}
