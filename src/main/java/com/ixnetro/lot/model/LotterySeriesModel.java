/*
 * A lottery series entry held as two strings, a title and a type.
 */
package com.ixnetro.lot.model;

public class LotterySeriesModel {
    public String title;
    public String type;
}
