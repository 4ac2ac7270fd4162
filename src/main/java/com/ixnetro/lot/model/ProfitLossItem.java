package com.ixnetro.lot.model;

public class ProfitLossItem {
    private int type;
    private String amount;

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}
