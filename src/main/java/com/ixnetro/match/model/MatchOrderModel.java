package com.ixnetro.match.model;

import java.util.List;

/**
 * A football order: what was bet, how, for how much, and what it won.
 */
public class MatchOrderModel {
    public String orderId;
    public String methodName;
    public List<String> passMode;
    public int betCount;
    public int multiple;
    public double money;
    public double winMoney;
    public String status;
    public String createTime;
    public List<Match> matches;

    /**
     * One match of the order with its picks ("betKey_odds,…") and, once known, its score.
     */
    public static class Match {
        public String key;
        public String homeTeam;
        public String awayTeam;
        public boolean courage;
        public String method;
        public String score;
    }
}
