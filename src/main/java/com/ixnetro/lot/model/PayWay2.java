/*
 * One payment way: title, text, pay type, payer, third-party mode and code, limits held as boxed
 * floats that may be null, a redirect URL and bank details. The class is Serializable.
 */
package com.ixnetro.lot.model;

import java.io.Serializable;

public class PayWay2 implements Serializable {
    public int id;
    public String title;
    public String text;
    public String payType;
    public String payerName;
    public String address;
    public String thirdMode;
    public String thirdCode;
    public Float minAmount;
    public Float maxAmount;
    public String gwRedirectUrl;
    public String receiveBank;
    public String receiveAccount;
    public String receiveName;
    public String bankAccount;
    public String bankAddress;
}
