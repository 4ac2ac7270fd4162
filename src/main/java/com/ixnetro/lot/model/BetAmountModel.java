/*
 * Holds three double values, betNumNeed, betNumCurrent and miniMum, with no logic.
 */
package com.ixnetro.lot.model;

public class BetAmountModel {
    public double betNumNeed;
    public double betNumCurrent;
    public double miniMum;
}
