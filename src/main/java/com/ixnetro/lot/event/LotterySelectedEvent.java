/*
 * Carries a LotteryModel set once at construction. It is exposed only through getLottery, with no
 * setter, so receivers cannot replace it.
 */
package com.ixnetro.lot.event;

import com.ixnetro.lot.model.LotteryModel;

public class LotterySelectedEvent {
    private LotteryModel lottery;

    public LotterySelectedEvent(LotteryModel lottery) {
        this.lottery = lottery;
    }

    public LotteryModel getLottery() {
        return lottery;
    }
}
