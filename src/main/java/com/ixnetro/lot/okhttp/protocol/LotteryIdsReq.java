/*
 * A request body carrying lottery ids packed into a single string.
 */
package com.ixnetro.lot.okhttp.protocol;

public class LotteryIdsReq {
    public String lotteryIds;

    public LotteryIdsReq(String lotteryIds) {
        this.lotteryIds = lotteryIds;
    }
}
