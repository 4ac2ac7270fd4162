/*
 * Carries a LotteryModel given at construction, in a public, writable field.
 */
package com.ixnetro.lot.event;

import com.ixnetro.lot.model.LotteryModel;

public class LotteryChangedEvent {
    public LotteryModel lottery;

    public LotteryChangedEvent(LotteryModel lottery) {
        this.lottery = lottery;
    }
}
