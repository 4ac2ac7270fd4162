/*
 * Describes one play way: its ids, enabled and shortcut flags, the prize range as doubles, the
 * minSel and maxSel bounds, sort order, method and class names, help texts and its list of layout
 * models.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class DefaultPlayWayModel {
    public boolean enabled;
    public int groupId;
    public int lotteryId;
    public double maxPrize;
    public int maxSel;
    public double minPrize;
    public String lotteryClassName;
    public int minSel;
    public String name;
    public int playId;
    public boolean shortcut;
    public int sort;
    public String lotteryMethodName;
    public String lotterySpareMethodName;
    public String info;
    public String example;
    public String simpleInfo;
    public List<PlayWayLayoutModel> layout;
}
