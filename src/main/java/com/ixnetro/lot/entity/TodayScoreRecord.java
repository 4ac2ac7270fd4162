/*
 * Holds a type and bet, win and profit fees, all as strings.
 */
package com.ixnetro.lot.entity;

public class TodayScoreRecord {
    public String type;
    public String betFee;
    public String winFee;
    public String profitFee;
}
