/*
 * An empty type with no fields and no methods.
 */
package com.ixnetro.lot.model;

public class RechargeInfoModel {
}
