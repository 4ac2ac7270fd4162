package com.ixnetro.match.model;

import java.util.List;

/**
 * A football order. status: 2 not won, 3 won, anything else not drawn yet.
 */
public class MatchOrderModel {
    public String orderId;
    public String methodName;
    public List<String> passMode;
    public int count;
    public double totalFee;
    public double winFee;
    public int status;
    public String betTime;
    public List<Match> matches;

    /**
     * One match of the order with its picks ("betKey_odds,…") and its score.
     */
    public static class Match {
        public String key;
        public String homeTeam;
        public String guestTeam;
        public boolean courage;
        public String method;
        public String score;
    }
}
