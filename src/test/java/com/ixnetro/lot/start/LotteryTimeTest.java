package com.ixnetro.lot.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnetro.lot.event.GenericEvent;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.util.LotteryCountdown;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The lottery countdowns against the stand-in server, whose periods close on its own clock
 * (lotteries 1–3 every 60, 120 and 90 s, lottery 4 daily): they count down from the server's time in the answer
 * and fetch a lottery again once its deadline has passed. Their one-second ticks run on a test
 * clock; the requests go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTimeTest {

    private final TestScheduler clock = new TestScheduler();
    private volatile LotteryModel shown;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Host.pointAt(RuntimeEnvironment.getApplication(), Host.server().url());
    }

    @After
    public void tearDown() {
        LotteryRefreshManager.getInstance().stopTimers();
        LotteryCountdown.getInstance().stop();
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
    }

    @Test
    public void refreshManagerCountsDownEveryLotteryAndRefetchesThoseClosed() throws Exception {
        LotteryUtils.lotteries = null;
        LotteryRefreshManager.getInstance().fetchLotteries();
        Host.until(() -> {
            clock.advanceTimeBy(10, TimeUnit.MILLISECONDS);
            return LotteryUtils.lotteries != null && LotteryUtils.lotteries.get(3).showTime > 0;
        });
        LotteryModel daily = LotteryUtils.lotteries.get(3);
        assertEquals(4, daily.lotteryId);
        // One tick only: from the third on, a lottery closing elsewhere in the list may restart the count.
        countsDownFromTheServersTime(daily, () -> daily, 86400, 1);
        // Each refetch restarts every countdown from the server's time, so the first to close is watched.
        LotteryModel first = LotteryUtils.lotteries.subList(0, 3).stream().min(Comparator.comparingLong(l -> l.showTime)).get();
        refetchesAfterTheDeadline(() -> first, 120);
        assertEquals(0, LotteryUtils.lotteries.get(4).showTime);
    }

    @Test
    public void countdownOfOneLotteryRefetchesItOnceClosed() throws Exception {
        EventBus.getDefault().register(this);
        LotteryCountdown.getInstance().fetchLottery("4");
        Host.until(() -> {
            clock.advanceTimeBy(10, TimeUnit.MILLISECONDS);
            return shown != null;
        });
        countsDownFromTheServersTime(shown, () -> shown, 86400, 5);
        shown = null;
        LotteryCountdown.getInstance().fetchLottery("1");
        Host.until(() -> {
            clock.advanceTimeBy(10, TimeUnit.MILLISECONDS);
            return shown != null && shown.lotteryId == 1;
        });
        refetchesAfterTheDeadline(() -> shown, 60);
    }

    @Subscribe
    public void onEvent(GenericEvent<LotteryModel> event) {
        shown = event.data;
    }

    /** Seconds left start at the deadline less the server's time, and drop by one a tick. */
    private void countsDownFromTheServersTime(LotteryModel first, Supplier<LotteryModel> lottery, long period, int ticks) throws Exception {
        long start = first.showTime;
        assertTrue(start + " s left of a " + period + " s period", start > 0 && start <= period);
        clock.advanceTimeBy(ticks, TimeUnit.SECONDS);
        Host.until(() -> lottery.get().showTime == start - ticks);
    }

    /**
     * Ticks on until the lottery's deadline has passed; a new answer from the server then restarts
     * its countdown at the time left in the server's next period.
     */
    private void refetchesAfterTheDeadline(Supplier<LotteryModel> lottery, long period) throws Exception {
        boolean closed = false;
        for (int s = 0; s <= period + 10 && !(closed && lottery.get().showTime > 0); s++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            closed |= lottery.get().showTime <= 0;
            Thread.sleep(100);
            clock.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(closed);
        assertTrue(lottery.get().showTime > 0 && lottery.get().showTime <= period);
    }
}
