/*
 * A notice with a code, creation and active timestamps, and content.
 */
package com.ixnetro.lot.model;

public class NoticeCommonModel {
    public int code;
    public long createTime;
    public long activeTime;
    public String content;
}
