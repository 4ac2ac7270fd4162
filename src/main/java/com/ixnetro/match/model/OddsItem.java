package com.ixnetro.match.model;

import java.io.Serializable;

/**
 * An outcome of one match with its odds, and whether it is picked.
 */
public class OddsItem implements Serializable {
    public OddsOption mOption;
    public boolean isSelect;
    private double odds;

    public OddsItem(OddsOption option, double odds) {
        mOption = option;
        this.odds = odds;
    }

    public double getOdds() {
        return odds;
    }
}
