/*
 * One payment way, with both snake_case double limits and camelCase float limits. All limits are
 * boxed, so each may be null.
 */
package com.ixnetro.lot.model;

public class PayWay {
    public int id;
    public String third_mode;
    public String third_code;
    public Double min_amount;
    public Double max_amount;
    public Float minAmount;
    public Float maxAmount;
    public String gwRedirectUrl;
    public String receiveBank;
    public String bankAccount;
    public String bankAddress;
    public String receiveName;
}
