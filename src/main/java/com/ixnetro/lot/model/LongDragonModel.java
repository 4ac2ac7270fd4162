/*
 * Holds one selectable bet option with its play labels, prize range and selection state, and
 * derives the odds it displays from the account's share rate.
 */
package com.ixnetro.lot.model;

import com.ixnetro.base.provider.AccountProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class LongDragonModel {

    public String playNumbers = "单,双";
    public String playWay = "和值";
    public String playMethod = "大";
    public String playIssueCount = "13期";

    public String betNumber = "";

    //最大奖金
    public float maxPrize = 0;
    public float minPrize = 1.98f;
    public int sel = -1;
    //可否选择
    public boolean isSelEnable = true;

    public int playId;

    public int lotteryId;
    public String lotteryName;

    public String lotteryClassName;

    public LotteryModel item;

    /**
     * Interpolates between minPrize and maxPrize by the share rate over a base of 9, rounds
     * half-up to five places, then formats to three. Example: minPrize 1.98, maxPrize 2.0 and
     * share rate 4.5 give 1.98 + 0.02 × 0.5 = 1.99, shown as "1.990".
     */
    public String getOdds() {
        float baseRebate = 9;
        float userRebate = AccountProvider.getInstance().getShareRate(lotteryClassName);
        BigDecimal odds = BigDecimal.valueOf(minPrize + (maxPrize - minPrize) * userRebate / baseRebate);
        odds = odds.setScale(5, RoundingMode.HALF_UP);
        return String.format(Locale.CHINA, "%.3f", odds.floatValue());
    }

    public String getFirstStr() {
        return playNumbers.split(",")[0];
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if playNumbers contains no comma.
     */
    public String getSecondStr() {
        return playNumbers.split(",")[1];
    }
}
