/*
 * One draw result: id, name, type, issue, number, time and index, and the class is Serializable.
 */
package com.ixnetro.lot.model;

import java.io.Serializable;

public class LotteryLuckyNumModel implements Serializable {
    public int lotteryId;
    public String name;
    public String type;
    public String issue;
    public String number;
    public String time;
    public int index;
}
