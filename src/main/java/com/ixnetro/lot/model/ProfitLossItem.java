/*
 * One profit-and-loss line (type, amount held as text, and name), readable only through getters.
 */
package com.ixnetro.lot.model;

public class ProfitLossItem {
    private int type;
    private String amount;
    private String name;

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
