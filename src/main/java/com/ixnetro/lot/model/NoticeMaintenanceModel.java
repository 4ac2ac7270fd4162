/*
 * A maintenance notice: code, isLoca flag, active time and content.
 */
package com.ixnetro.lot.model;

public class NoticeMaintenanceModel {
    public int code;
    public int isLoca;
    public long activeTime;
    public String content;
}
