/*
 * One winning record: user name, lottery name and win fee.
 */
package com.ixnetro.lot.model;

public class WinningRecordModel {
    public String userName;
    public String lotteryName;
    public double winFee;
}
