/*
 * Turns numeric recharge and withdrawal status codes into the display text shown on their records.
 */
package com.ixnetro.lot.util;

public class TransactionStatus {

    /**
     * 获取充值记录状态文本
     * @param status 状态码 0:等待处理 1:处理中 2:充值成功 3:充值失败
     */
    public static String getRechargeStatusText(int status) {
        switch (status) {
            case 0:
                return "等待处理";
            case 1:
                return "处理中";
            case 2:
                return "充值成功";
            case 3:
                return "充值失败";
            // Codes outside 0–3, negatives included, show the same waiting text as 0.
            default:
                return "等待处理";
        }
    }

    /**
     * 获取提现记录状态文本
     * @param status 状态码 0:等待处理 1:处理中 2:提款成功 3:提款失败
     */
    public static String getWithdrawStatusText(int status) {
        switch (status) {
            case 0:
                return "等待处理";
            case 1:
                return "处理中";
            case 2:
                return "提款成功";
            case 3:
                return "提款失败";
            // As with recharges, any code outside 0–3 shows the same waiting text as 0.
            default:
                return "等待处理";
        }
    }
}
