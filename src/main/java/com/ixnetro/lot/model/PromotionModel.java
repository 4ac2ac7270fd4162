/*
 * A promotion's int type and its long levelId.
 */
package com.ixnetro.lot.model;

public class PromotionModel {
    public int type;
    public long levelId;
}
