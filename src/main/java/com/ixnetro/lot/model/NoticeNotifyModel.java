/*
 * A notification with an id, an image URL, a link URL and award text.
 */
package com.ixnetro.lot.model;

public class NoticeNotifyModel {
    public long notifyId;
    public String imageUrl;
    public String linkUrl;
    public String award;
}
