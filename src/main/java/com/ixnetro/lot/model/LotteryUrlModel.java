/*
 * Pairs a lottery id with its URL string.
 */
package com.ixnetro.lot.model;

public class LotteryUrlModel {
    public int lotteryId;
    public String URL;
}
