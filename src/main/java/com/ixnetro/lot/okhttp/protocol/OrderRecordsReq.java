package com.ixnetro.lot.okhttp.protocol;

/**
 * Sent as {status, page, lotteryId}: the order status filter (-1 all), the page and the lottery
 * filter (-1 all), as the records screen passes them.
 */
public class OrderRecordsReq {
    public int status;
    public int page;
    public Integer lotteryId;

    public OrderRecordsReq(int status, int page, Integer lotteryId) {
        this.status = status;
        this.page = page;
        this.lotteryId = lotteryId;
    }
}
