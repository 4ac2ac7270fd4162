/*
 * Turns an order status code into display text taken from string resources.
 */
package com.ixnetro.lot.util;

import android.content.Context;

import com.ixnetro.lot.R;

/**
 * 工具类：订单状态
 */
public class OrderStatusHelper {
    public static final int[] STATUS_CODES = {-1, 1, 2, 3};

    /**
     * Codes 0–4, 10, 20, 30 and 99 have cases, and 10 and 20 share the order_status_back text. Any
     * other code, negatives included, yields the unlocalized "err code: N". The context only
     * resolves resources.
     */
    public static String getStatusText(Context context, int code) {
        String statusTxt = "";

        switch (code) {
            case 0:
                statusTxt = context.getString(R.string.order_status_not_pay);
                break;
            case 1:
                statusTxt = context.getString(R.string.order_status_not_open);
                break;
            case 2:
                statusTxt = context.getString(R.string.order_status_not_win);
                break;
            case 3:
                statusTxt = context.getString(R.string.order_status_win);
                break;
            case 4:
                statusTxt = context.getString(R.string.order_status_tie);
                break;
            case 10:
                statusTxt = context.getString(R.string.order_status_back);
                break;
            case 20:
                statusTxt = context.getString(R.string.order_status_back);
                break;
            case 30:
                statusTxt = context.getString(R.string.order_status_app);
                break;
            case 99:
                statusTxt = context.getString(R.string.order_status_except);
                break;
            default:
                statusTxt = "err code: " + code;
                break;
        }

        return statusTxt;
    }
}
