/*
 * A square item: icon URL, icon text, link URL, badge count and sort.
 */
package com.ixnetro.lot.model;

public class SquareItemModel {
    public String iconUrl;
    public String iconDes;
    public String url;
    public int badge;
    public int sort;
}
