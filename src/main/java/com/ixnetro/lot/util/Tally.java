package com.ixnetro.lot.util;

/**
 * 統計計分器。
 *
 */
public class Tally {
    /**
     * Created eagerly; lotteryId is public, unsynchronized and starts at 0.
     */
    private static Tally instance = new Tally();

    public static Tally getInstance() {
        return instance;
    }

    private Tally() {
    }

    public int lotteryId;
}
