package com.ixnetro.match.model;

/**
 * The play of a bet slip, with the most matches it may pass over. For the two 混合过关 types the
 * limit comes from the picked outcomes instead.
 */
public enum MatchBetType {
    FB_ZJQ("总进球", 6),
    FB_BF("比分", 4),
    FB_BQC("半全场", 4),
    FB_SPF("胜平负", 8),
    FB_RQ_SPF("让球胜平负", 8),
    FB_HT("混合过关", 8),
    BB_HT("混合过关", 8),
    BB_SF("胜负", 8),
    BB_RF_SF("让分胜负", 8),
    BB_DXF("大小分", 8),
    BB_FC("胜分差", 4);

    private final String typeName;
    private final int maxPassCount;

    MatchBetType(String typeName, int maxPassCount) {
        this.typeName = typeName;
        this.maxPassCount = maxPassCount;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getMaxPassCount() {
        return maxPassCount;
    }
}
