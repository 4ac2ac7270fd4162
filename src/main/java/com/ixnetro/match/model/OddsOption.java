package com.ixnetro.match.model;

import java.io.Serializable;

/**
 * One outcome that can be bet on. lotteryId 0 is football, 1 basketball. betType numbers the play
 * type: football 0 胜平负, 1 让球胜平负, 2 总进球, 3 比分, 4 半全场; basketball 0 胜负, 1 让分胜负,
 * 2 大小分, 3 胜分差. betKey names the outcome to the server.
 */
public class OddsOption implements Serializable {
    private int lotteryId;
    private int betType;
    private int maxPassCount;
    private String betKey;
    private String name;

    public OddsOption(int lotteryId, int betType, int maxPassCount, String betKey, String name) {
        this.lotteryId = lotteryId;
        this.betType = betType;
        this.maxPassCount = maxPassCount;
        this.betKey = betKey;
        this.name = name;
    }

    public int getLotteryId() {
        return lotteryId;
    }

    public int getBetType() {
        return betType;
    }

    public int getMaxPassCount() {
        return maxPassCount;
    }

    public String getBetKey() {
        return betKey;
    }

    public String getName() {
        return name;
    }
}
