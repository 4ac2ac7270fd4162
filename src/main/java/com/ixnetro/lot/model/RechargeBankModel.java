/*
 * A bank recharge order: id, amount, receiving bank, account and apply time. The class is
 * Serializable.
 */
package com.ixnetro.lot.model;

import java.io.Serializable;

public class RechargeBankModel implements Serializable {
    public String orderId;
    public double amount;
    public String receiveBank;
    public String bankAccount;
    public String applyTime;
}
