package com.ixnetro.lot.model;

public class WinningRecordModel {
    public String nickname;
    public String lotteryName;
    public double winFee;
}
