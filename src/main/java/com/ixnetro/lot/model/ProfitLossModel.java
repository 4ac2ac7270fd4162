/*
 * A profit-and-loss summary: the item lines plus the profitMoney and calculation strings, offered
 * through getters with no setters.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class ProfitLossModel {
    private List<ProfitLossItem> list;
    private String profitMoney;
    private String calculation;

    public List<ProfitLossItem> getList() {
        return list;
    }

    public String getProfitMoney() {
        return profitMoney;
    }

    public String getCalculation() {
        return calculation;
    }
}
