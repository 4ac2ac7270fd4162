/*
 * Works out how many bets a selection makes for one play. count picks a per-lottery routine from
 * substrings of the model's lottery class name. Each routine switches on the model's method name
 * and hands the selection to a matching BetCounter method. Any method name a routine does not list
 * falls through to countSpare, which switches on the model's spare method name instead. The
 * selection is a list of rows, each a map from position index to a selected flag, and no state is
 * kept between calls.
 */
package com.ixnetro.lot.util;

import android.text.TextUtils;

import com.ixnetro.lot.model.PlayWayModel;

import java.util.List;
import java.util.Map;

/**
 * 統計玩法。
 *
 */
public class PlayWayCounter {

    /**
     * lotteryClassName must be non-null because contains is called on it directly. The tests run
     * in order and the first matching substring wins. A class name that matches none returns 0
     * without consulting countSpare.
     */
    public static int count(PlayWayModel object, List<Map<Integer, Boolean>> betCount) {
        int count = 0;
        if (object.lotteryClassName.contains("FrequentLottery") || object.lotteryClassName.contains("FrequentHappy")
                || object.lotteryClassName.contains("ArrangeThree") || object.lotteryClassName.contains("ThreeD")) {
            // Frequent, happy, ArrangeThree and ThreeD lotteries share one table of method names.
            // Like every routine here, it switches on the method name, which throws on a null
            // name.
            count = countFrequent(object, betCount, object.lotteryMethodName);
        } else if (object.lotteryClassName.contains("ElevenPickFive")) {
            count = countElevenPickFive(object, betCount, object.lotteryMethodName);
        } else if (object.lotteryClassName.contains("PK10")) {
            count = countPK10(object, betCount, object.lotteryMethodName);
        } else if (object.lotteryClassName.contains("PCEggs") || object.lotteryClassName.contains("Luck28")) {
            count = countLuck28(object, betCount, object.lotteryMethodName);
        } else if (object.lotteryClassName.contains("QuickThree")) {
            count = countQuickThree(object, betCount, object.lotteryMethodName);
        } else if (object.lotteryClassName.contains("SixMark")) {
            count = countSixMark(object, betCount, object.lotteryMethodName);
        }
        return count;
    }

    /**
     * Flat plays go to countAll, and grouped plays go to countOfSize with a size read from the
     * number in the name. Every other name goes to countSpare, so the result never depends on
     * which lottery class matched beyond this routine's own table.
     */
    private static int countSixMark(PlayWayModel object, List<Map<Integer, Boolean>> betCount, String methodName) {
        int count = 0;
        switch (methodName) {
            case "extraCode":
            case "color":
            case "extraZodiac":
            case "positiveZodiac":
            case "totalZodiac":
            case "positiveCode1":
            case "positiveCode2":
            case "positiveCode3":
            case "positiveCode4":
            case "positiveCode5":
            case "positiveCode6":
            case "positiveCode":
            case "fiveElements":
            case "sevenColors":
            case "headAndTrail":
            case "positiveCode1Extra":
            case "positiveCode2Extra":
            case "positiveCode3Extra":
            case "positiveCode4Extra":
            case "positiveCode5Extra":
            case "positiveCode6Extra":
            case "selected1zodiac":
            case "selected1trail":
                // Each of the names listed above shares this one call, whatever its position or
                // zodiac.
                count = BetCounter.getCounter().countAll(betCount);
                break;
            case "combineZodiac2":
            case "combineZodiac3":
            case "combineZodiac4":
            case "combineZodiac5":
            case "combineZodiac6":
            case "combineZodiac7":
            case "combineZodiac8":
            case "combineZodiac9":
            case "combineZodiac10":
            case "combineZodiac11":
                // For combineZodiacN the size passed is N, from 2 to 11. Example: combineZodiac5
                // becomes countOfSize(betCount, 5).
                switch (methodName) {
                    case "combineZodiac2":
                        count = BetCounter.getCounter().countOfSize(betCount, 2);
                        break;
                    case "combineZodiac3":
                        count = BetCounter.getCounter().countOfSize(betCount, 3);
                        break;
                    case "combineZodiac4":
                        count = BetCounter.getCounter().countOfSize(betCount, 4);
                        break;
                    case "combineZodiac5":
                        count = BetCounter.getCounter().countOfSize(betCount, 5);
                        break;
                    case "combineZodiac6":
                        count = BetCounter.getCounter().countOfSize(betCount, 6);
                        break;
                    case "combineZodiac7":
                        count = BetCounter.getCounter().countOfSize(betCount, 7);
                        break;
                    case "combineZodiac8":
                        count = BetCounter.getCounter().countOfSize(betCount, 8);
                        break;
                    case "combineZodiac9":
                        count = BetCounter.getCounter().countOfSize(betCount, 9);
                        break;
                    case "combineZodiac10":
                        count = BetCounter.getCounter().countOfSize(betCount, 10);
                        break;
                    case "combineZodiac11":
                        count = BetCounter.getCounter().countOfSize(betCount, 11);
                        break;
                }
                break;
            case "linkZodiac2":
            case "linkZodiac3":
            case "linkZodiac4":
            case "linkZodiac5":
            case "linkTrail2":
            case "linkTrail3":
            case "linkTrail4":
            case "linkTrail5":
                // Zodiac and trail link plays with the same number share a size, so linkTrail3 and
                // linkZodiac3 both pass 3.
                switch (methodName) {
                    case "linkZodiac2":
                    case "linkTrail2":
                        count = BetCounter.getCounter().countOfSize(betCount, 2);
                        break;
                    case "linkZodiac3":
                    case "linkTrail3":
                        count = BetCounter.getCounter().countOfSize(betCount, 3);
                        break;
                    case "linkZodiac4":
                    case "linkTrail4":
                        count = BetCounter.getCounter().countOfSize(betCount, 4);
                        break;
                    case "linkZodiac5":
                    case "linkTrail5":
                        count = BetCounter.getCounter().countOfSize(betCount, 5);
                        break;
                }
                break;
            case "optionalImproper6":
            case "optionalImproper7":
            case "optionalImproper8":
            case "optionalImproper9":
            case "optionalImproper10":
            case "optionalImproper11":
            case "selected4in4":
            case "selected3in2":
            case "selected3in3":
            case "selected2in2":
            case "selected2inExtra":
            case "selected2inBunch":
                // Selected names take their first digit as the size, so selected3in2 uses 3 and
                // selected2inExtra uses 2. The optionalImproper names take their trailing number,
                // so optionalImproper9 uses 9.
                switch (methodName) {
                    case "selected2in2":
                    case "selected2inExtra":
                    case "selected2inBunch":
                        count = BetCounter.getCounter().countOfSize(betCount, 2);
                        break;
                    case "selected3in2":
                    case "selected3in3":
                        count = BetCounter.getCounter().countOfSize(betCount, 3);
                        break;
                    case "selected4in4":
                        count = BetCounter.getCounter().countOfSize(betCount, 4);
                        break;
                    case "optionalImproper6":
                        count = BetCounter.getCounter().countOfSize(betCount, 6);
                        break;
                    case "optionalImproper7":
                        count = BetCounter.getCounter().countOfSize(betCount, 7);
                        break;
                    case "optionalImproper8":
                        count = BetCounter.getCounter().countOfSize(betCount, 8);
                        break;
                    case "optionalImproper9":
                        count = BetCounter.getCounter().countOfSize(betCount, 9);
                        break;
                    case "optionalImproper10":
                        count = BetCounter.getCounter().countOfSize(betCount, 10);
                        break;
                    case "optionalImproper11":
                        count = BetCounter.getCounter().countOfSize(betCount, 11);
                        break;
                }
                break;
            default:
                // This includes names such as combineZodiac12 that only resemble a listed pattern;
                // no partial matching is done here.
                count = countSpare(object, betCount);
                break;
        }
        return count;
    }

    private static int countQuickThree(PlayWayModel object, List<Map<Integer, Boolean>> betCount, String methodName) {
        // count is left unassigned at first; every branch below assigns it, which Java requires
        // before the return.
        int count;
        switch (methodName) {
            case "sum":
            case "same3single":
            case "same3All":
            case "same2double":
            case "straight":
            case "attribute":
                count = BetCounter.getCounter().countAll(betCount);
                break;
            case "same2single":
            case "notSame2duplex":
                // Single-same-pair and two-different duplex plays share countProduct rather than a
                // size-based count.
                count = BetCounter.getCounter().countProduct(betCount);
                break;
            case "notSame2":
                count = BetCounter.getCounter().countOfSize(betCount, 2);
                break;
            case "notSame3":
                count = BetCounter.getCounter().countOfSize(betCount, 3);
                break;
            case "notSame3duplex":
                // The three-different duplex play passes its own method name to countNamed instead
                // of a size.
                count = BetCounter.getCounter().countNamed(betCount, methodName);
                break;
            default:
                count = countSpare(object, betCount);
                break;
        }
        return count;
    }

    private static int countLuck28(PlayWayModel object, List<Map<Integer, Boolean>> betCount, String methodName) {
        switch (methodName) {
            case "extraNumber":
            case "leopard":
            case "color":
            case "mixture":
                return BetCounter.getCounter().countAll(betCount);
            case "extraNumberSelected3":
                // Only an outcome of exactly three from countAll counts as one bet. Example: 2
                // gives 0, 3 gives 1 and 4 gives 0.
                int counted = BetCounter.getCounter().countAll(betCount);
                return counted == 3 ? 1 : 0;
            default:
                return countSpare(object, betCount);
        }
    }

    private static int countElevenPickFive(PlayWayModel object, List<Map<Integer, Boolean>> betCount, String methodName) {
        switch (methodName) {
            case "locationCourage":
                // Location-courage and the not-location plays below both take countAll.
                return BetCounter.getCounter().countAll(betCount);
            case "before3NotLocation":
            case "middle3NotLocation":
            case "after3NotLocation":
                return BetCounter.getCounter().countAll(betCount);
            case "before3directly":
            case "middle3directly":
            case "after3directly":
                // The front, middle and back direct plays of three or two numbers all use
                // countDistinctSets. The position prefix does not change the call.
                return BetCounter.getCounter().countDistinctSets(betCount);
            case "before2directly":
            case "after2directly":
                return BetCounter.getCounter().countDistinctSets(betCount);
            case "before3combination":
            case "middle3combination":
            case "after3combination":
                return BetCounter.getCounter().countOfSize(betCount, 3);
            case "before2combination":
            case "after2combination":
                return BetCounter.getCounter().countOfSize(betCount, 2);
            case "before3duplex":
            case "middle3duplex":
            case "after3duplex":
                // Three-number duplex plays hand their own method name to countNamed. The
                // two-number duplex plays below use countProduct instead.
                return BetCounter.getCounter().countNamed(betCount, methodName);
            case "before2duplex":
            case "after2duplex":
                return BetCounter.getCounter().countProduct(betCount);
            case "optional2in2":
            case "optional3in3":
            case "optional4in4":
            case "optional5in5":
            case "optional6in5":
            case "optional7in5":
            case "optional8in5":
                // For optionalNinM the size is the first number N. Example: optional7in5 passes 7
                // and optional2in2 passes 2.
                if (methodName.equals("optional2in2")) {
                    return BetCounter.getCounter().countOfSize(betCount, 2);
                } else if (methodName.equals("optional3in3")) {
                    return BetCounter.getCounter().countOfSize(betCount, 3);
                } else if (methodName.equals("optional4in4")) {
                    return BetCounter.getCounter().countOfSize(betCount, 4);
                } else if (methodName.equals("optional5in5")) {
                    return BetCounter.getCounter().countOfSize(betCount, 5);
                } else if (methodName.equals("optional6in5")) {
                    return BetCounter.getCounter().countOfSize(betCount, 6);
                } else if (methodName.equals("optional7in5")) {
                    return BetCounter.getCounter().countOfSize(betCount, 7);
                } else if (methodName.equals("optional8in5")) {
                    return BetCounter.getCounter().countOfSize(betCount, 8);
                }
                return 0;
            case "duplex2in2":
            case "duplex3in3":
            case "duplex4in4":
            case "duplex5in5":
            case "duplex6in5":
            case "duplex7in5":
            case "duplex8in5":
                // Like the three-number duplex plays, these pass the method name itself to
                // countNamed.
                return BetCounter.getCounter().countNamed(betCount, methodName);
            default:
                return countSpare(object, betCount);
        }
    }

    private static int countPK10(PlayWayModel object, List<Map<Integer, Boolean>> betCount, String methodName) {
        int count = 0;
        switch (methodName) {
            case "sum": {
                // Each selected sum position adds its weight from this 17-entry table. The weights
                // rise from 2 to a peak of 10 at index 8 and fall back to 2. Example: positions 0
                // and 8 selected give 2 + 10 = 12.
                int[] section = {2, 2, 4, 4, 6, 6, 8, 8, 10, 8, 8, 6, 6, 4, 4, 2, 2};
                Map<Integer, Boolean> map = betCount.get(0);
                // Only the first row is read. Its keys must run from 0 to size - 1, since get(i)
                // is unboxed and a missing key throws. Its size must not exceed 17, or the table
                // index overflows.
                for (int i = 0; i < map.size(); i++) {
                    if (map.get(i)) {
                        count += section[i];
                    }
                }
                break;
            }
            case "before1directly":
            case "locationCourage":
            case "dragonTiger":
            case "attribute":
                // These plays count every selected entry through countAll, with no position
                // weights.
                count = BetCounter.getCounter().countAll(betCount);
                break;
            case "before2directly":
                // The two- and three-position direct plays share countDistinctSets.
                count = BetCounter.getCounter().countDistinctSets(betCount);
                break;
            case "before3directly":
                count = BetCounter.getCounter().countDistinctSets(betCount);
                break;
            default:
                count = countSpare(object, betCount);
                break;
        }
        return count;
    }

    private static int countFrequent(PlayWayModel object, List<Map<Integer, Boolean>> betCount, String methodName) {
        int count = 0;
        switch (methodName) {
            case "fiveStarDirectly":
            case "fourStarDirectly":
            case "before3directly":
            case "after3directly":
            case "before2attribute":
            case "after2attribute":
            case "before3attribute":
            case "after3attribute":
            case "directly":
            case "in3directly":
            case "before2directly":
            case "after2directly":
            case "before4StarDirectly":
                // Every direct and attribute play in this group multiplies across rows through
                // countProduct.
                count = BetCounter.getCounter().countProduct(betCount);
                break;
            case "before2span":
            case "after2span":
                // The two-number span plays use sumWeights10, and the three-number ones below use
                // sumWeightsSpread10.
                count = BetCounter.getCounter().sumWeights10(betCount);
                break;
            case "before2directlySum":
            case "after2directlySum":
                // The first layout entry's numbers string is split on a literal '|', escaped
                // because split takes a regex, and passed with the selection. The layout must have
                // at least one entry. Unlike countSpare, nothing here catches the exception that
                // get(0) throws otherwise.
                count = BetCounter.getCounter().countSpanMatches(betCount, object.layout.get(0).numbers.split("\\|"));
                break;
            case "after3directlySum":
            case "before3directlySum":
            case "in3directlySum":
            case "directlySum":
                count = BetCounter.getCounter().countSpanMatches(betCount, object.layout.get(0).numbers.split("\\|"));
                break;
            case "locationCourage":
            case "dragonTiger":
                count = BetCounter.getCounter().countAll(betCount);
                break;
            case "after3span":
            case "before3span":
            case "in3span":
                count = BetCounter.getCounter().sumWeightsSpread10(betCount);
                break;
            case "combination3":
            case "in3combination3":
            case "before3combination3":
            case "after3combination3":
                // Combination-3 plays at any position share countPairs.
                count = BetCounter.getCounter().countPairs(betCount);
                break;
            case "before2combinationCourage":
            case "after2combinationCourage":
            case "before3combinationCourage":
            case "after3combinationCourage":
                // Only counted once at least one number of the first row is selected.
                Map<Integer, Boolean> data = betCount.get(0);
                // The loop returns on the first selected position, so the result does not depend
                // on how many are selected. The three-number courage plays return
                // constantFiftyFour and the two-number ones return constantNine.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i)) {
                        if (methodName.equals("before3combinationCourage") || methodName.equals("after3combinationCourage")) {
                            return BetCounter.getCounter().constantFiftyFour(betCount);
                        }
                        if (methodName.equals("before2combinationCourage") || methodName.equals("after2combinationCourage")) {
                            return BetCounter.getCounter().constantNine(betCount);
                        }

                    }
                }
                // Reached only when no position in the first row is selected.
                count = 0;
                break;
            case "before3sumMantissa":
            case "before3special":
            case "before3selected1":
            case "before4selected1":
            case "notLocationSelected1":
            case "in3special":
            case "in3sumMantissa":
            case "after3sumMantissa":
            case "after3special":
            case "after3selected1":
            case "after4selected1":
                // Sum-mantissa, special and selected-one plays all count every selected entry
                // through countAll.
                count = BetCounter.getCounter().countAll(betCount);
                break;
            case "combination6":
            case "before3combination6":
            case "in3combination6":
            case "after3combination6":
            case "notLocationSelected3":
                // Combination-6 plays and the not-location pick of three all pass size 3 to
                // countOfSize.
                count = BetCounter.getCounter().countOfSize(betCount, 3);
                break;
            case "before3combinationSum":
            case "after3combinationSum":
            case "in3combinationSum":
                // The three sum variants use different tables: sumWeights26 here,
                // sumWeightsDense26 for combination3Sum, and sumWeights22 for combination6Sum.
                count = BetCounter.getCounter().sumWeights26(betCount);
                break;
            case "before2combination":
            case "after2combination":
            case "notLocationSelected2":
            case "before3selected2":
            case "after3selected2":
            case "before4selected2":
            case "after4selected2":
                count = BetCounter.getCounter().countOfSize(betCount, 2);
                break;
            case "combination3Sum":
                count = BetCounter.getCounter().sumWeightsDense26(betCount);
                break;
            case "combination6Sum":
                count = BetCounter.getCounter().sumWeights22(betCount);
                break;
            case "before2combinationSum":
            case "after2combinationSum":
                // data is the variable declared in the courage case above. The cases of one switch
                // share a scope, so it is reassigned here rather than declared again.
                data = betCount.get(0);
                // The weights rise from 1 to 5 at index 8 and fall back to 1. idx advances with i
                // on every pass, so both always hold the same index. Example: positions 2 and 9
                // selected give 2 + 4 = 6.
                int[] section = {1, 1, 2, 2, 3, 3, 4, 4, 5, 4, 4, 3, 3, 2, 2, 1, 1};
                // The same rules as the PK10 sum apply: keys 0 to size - 1 must be present and the
                // row must have at most 17 entries.
                for (int i = 0, idx = 0; i < data.size(); i++) {
                    if (data.get(i)) {
                        count += section[idx];
                    }
                    idx++;
                }
                break;
            default:
                count = countSpare(object, betCount);
                break;
        }
        return count;
    }

    /**
     * A fallback keyed on the spare method name rather than the method name. It is public, so it
     * can also be called directly. A null or empty spare name gives 0, and so does any unlisted
     * name.
     */
    public static int countSpare(PlayWayModel object, List<Map<Integer, Boolean>> betCount) {
        // Any exception raised in this block, for instance from get(0) on an empty layout, is
        // printed and turned into a result of 0 instead of reaching the caller.
        try {
            if (TextUtils.isEmpty(object.lotterySpareMethodName)) {
                return 0;
            }
            switch (object.lotterySpareMethodName) {
                case "calcArrayCombinationForOne":
                    // Combination-for-one passes size 1 to countOfSize, while number-for-one below
                    // uses countAll.
                    return BetCounter.getCounter().countOfSize(betCount, 1);
                case "calcArrayNumberForOne":
                    return BetCounter.getCounter().countAll(betCount);
                case "calcSum":
                    // calcSum uses countSumMatches while calcStraightSum uses countSpanMatches.
                    // Both receive the same split of the first layout entry's numbers.
                    return BetCounter.getCounter().countSumMatches(betCount, object.layout.get(0).numbers.split("\\|"));
                case "calcDirectlyElected":
                    return BetCounter.getCounter().countDistinctSets(betCount);
                case "calcArrayCombinationForEach":
                    return BetCounter.getCounter().countProduct(betCount);
                case "calcCompound":
                    return BetCounter.getCounter().alwaysZero(betCount);
                case "calcCombinationSumForTwo":
                    return BetCounter.getCounter().sumWeights19(betCount);
                case "calcDirectSelectionSpanForTwo":
                    return BetCounter.getCounter().sumWeights10(betCount);
                case "calcCombinationCourageForTwo":
                    return BetCounter.getCounter().constantNine(betCount);
                case "calcCombination3ForThree":
                    return BetCounter.getCounter().countPairs(betCount);
                case "calcStraightCombination3ForThree":
                    return BetCounter.getCounter().countRowPairs(betCount);
                case "calcDirectSelectionSpanForThree":
                    return BetCounter.getCounter().sumWeightsSpread10(betCount);
                case "calcCombinationSumForThree":
                    return BetCounter.getCounter().sumWeights26(betCount);
                case "calcCombinationCourageForThree":
                    return BetCounter.getCounter().constantFiftyFour(betCount);
                case "calcCombination6SumForThree":
                    return BetCounter.getCounter().sumWeights22(betCount);
                case "calcCombination3SumForThree":
                    return BetCounter.getCounter().sumWeightsDense26(betCount);
                case "calcStraightSum":
                    return BetCounter.getCounter().countSpanMatches(betCount, object.layout.get(0).numbers.split("\\|"));
                case "calcDuplex":
                    // calcDuplex passes an empty name to countNamed, unlike the routines above,
                    // which pass the play's method name.
                    return BetCounter.getCounter().countNamed(betCount, "");
                default:
                    return 0;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }
}
