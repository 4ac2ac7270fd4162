/*
 * A play-way group: its ids, its name, its sub play ways and its default play way.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class CommonPlayWayModel {
    public int groupId;
    public int lotteryId;
    public String name;
    public List<SubPlayWayTypeModel> playWayData;
    public DefaultPlayWayModel defaultPlayWay;
}
