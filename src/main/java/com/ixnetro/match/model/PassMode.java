package com.ixnetro.match.model;

/**
 * A way of passing over M matches ("M串N"): every group of M picked matches makes the bets of
 * its subsets of min to max matches, N in all. Declared by M, then N, which is the order the
 * screens sort and show them in.
 */
public enum PassMode {
    MODE_1C1(1, 1, 1, "1串1", "1_1"),
    MODE_2C1(2, 2, 2, "2串1", "2_1"),
    MODE_3C1(3, 3, 3, "3串1", "3_1"),
    MODE_3C3(3, 2, 2, "3串3", "3_3"),
    MODE_3C4(3, 2, 3, "3串4", "3_4"),
    MODE_4C1(4, 4, 4, "4串1", "4_1"),
    MODE_4C4(4, 3, 3, "4串4", "4_4"),
    MODE_4C5(4, 3, 4, "4串5", "4_5"),
    MODE_4C6(4, 2, 2, "4串6", "4_6"),
    MODE_4C11(4, 2, 4, "4串11", "4_11"),
    MODE_5C1(5, 5, 5, "5串1", "5_1"),
    MODE_5C5(5, 4, 4, "5串5", "5_5"),
    MODE_5C6(5, 4, 5, "5串6", "5_6"),
    MODE_5C10(5, 2, 2, "5串10", "5_10"),
    MODE_5C16(5, 3, 5, "5串16", "5_16"),
    MODE_5C20(5, 2, 3, "5串20", "5_20"),
    MODE_5C26(5, 2, 5, "5串26", "5_26"),
    MODE_6C1(6, 6, 6, "6串1", "6_1"),
    MODE_6C6(6, 5, 5, "6串6", "6_6"),
    MODE_6C7(6, 5, 6, "6串7", "6_7"),
    MODE_6C15(6, 2, 2, "6串15", "6_15"),
    MODE_6C20(6, 3, 3, "6串20", "6_20"),
    MODE_6C22(6, 4, 6, "6串22", "6_22"),
    MODE_6C35(6, 2, 3, "6串35", "6_35"),
    MODE_6C42(6, 3, 6, "6串42", "6_42"),
    MODE_6C50(6, 2, 4, "6串50", "6_50"),
    MODE_6C57(6, 2, 6, "6串57", "6_57"),
    MODE_7C1(7, 7, 7, "7串1", "7_1"),
    MODE_7C7(7, 6, 6, "7串7", "7_7"),
    MODE_7C8(7, 6, 7, "7串8", "7_8"),
    MODE_7C21(7, 5, 5, "7串21", "7_21"),
    MODE_7C35(7, 4, 4, "7串35", "7_35"),
    MODE_7C120(7, 2, 7, "7串120", "7_120"),
    MODE_8C1(8, 8, 8, "8串1", "8_1"),
    MODE_8C8(8, 7, 7, "8串8", "8_8"),
    MODE_8C9(8, 7, 8, "8串9", "8_9"),
    MODE_8C28(8, 6, 6, "8串28", "8_28"),
    MODE_8C56(8, 5, 5, "8串56", "8_56"),
    MODE_8C70(8, 4, 4, "8串70", "8_70"),
    MODE_8C247(8, 2, 8, "8串247", "8_247");

    private final int passCount;
    private final int min;
    private final int max;
    private final String modeName;
    private final String key;

    PassMode(int passCount, int min, int max, String modeName, String key) {
        this.passCount = passCount;
        this.min = min;
        this.max = max;
        this.modeName = modeName;
        this.key = key;
    }

    public int getPassCount() {
        return passCount;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getModeName() {
        return modeName;
    }

    /**
     * How the server names the mode, e.g. "3_4".
     */
    public String getKey() {
        return key;
    }
}
