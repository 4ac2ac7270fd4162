package com.ixnetro.match.net.protocol;

import java.util.List;

/**
 * Body of front/bet/football.do. unitFee is in fen: 2 yuan per bet times the multiple.
 */
public class BetReq {
    private int unitFee;
    private String methodName;
    private List<String> passMode;
    private List<Match> methods;

    public void setUnitFee(int unitFee) {
        this.unitFee = unitFee;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setPassMode(List<String> passMode) {
        this.passMode = passMode;
    }

    public void setMethods(List<Match> methods) {
        this.methods = methods;
    }

    /**
     * One match of the bet: its key, banker flag and "betKey_odds,…" picks.
     */
    public static class Match {
        private boolean courage;
        private String key;
        private String method;

        public void setCourage(boolean courage) {
            this.courage = courage;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }
}
