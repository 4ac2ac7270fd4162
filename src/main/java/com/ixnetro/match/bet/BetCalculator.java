/*
 * Counts bets and estimates prize ranges for parlay (pass) bets. It is a stateless enum singleton.
 * countBets and prizeRange use the same pipeline. First the selections are split into dan (fixed)
 * items and the rest. Then every combination of the rest that fills the pass count is built, and
 * all dan items are appended to each. Next a cartesian product is taken over the items' option
 * values. Finally, products are summed over every sub-combination sized from mode.getMin() to
 * mode.getMax(). isSingleMatch and minMaxPassCount separately check single-match eligibility and
 * the tightest pass limit among the selected odds.
 */
package com.ixnetro.match.bet;

import com.ixnetro.base.exception.ServiceException;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.OddsItem;
import com.ixnetro.match.model.PassMode;
import com.ixnetro.match.core.BetSelection;

import java.util.ArrayList;
import java.util.List;

public enum BetCalculator {
    INSTANCE;

    /**
     * 计算注数
     */
    public <T extends BetSelection> int countBets(List<T> selectItems, PassMode mode) throws ServiceException {
        // Example: two non-dan items whose getBetCount lists are [2] and [3], with pass count, min
        // and max all 2. That gives one group [[2,3]], one product pair 2×3, so the result is 6.
        int betCount = 0;
        // With fewer selections than the pass count, the result is 0 and nothing is thrown.
        if (selectItems.size() >= mode.getPassCount()) {
            List<T> danList = new ArrayList<>();
            List<T> tuoList = new ArrayList<>();
            for (T item : selectItems) {
                if (item.isDan()) danList.add(item);
                else tuoList.add(item);
            }
            // At least one slot must be left for non-dan items, otherwise a ServiceException is
            // thrown.
            if (danList.size() >= mode.getPassCount())
                throw new ServiceException(0, "胆的数量必须小于串关场数");
            List<List<T>> countList = combinations(tuoList, mode.getPassCount() - danList.size());
            for (List<T> list : countList) {
                // Every group is a new list built by pickSubset, so appending the dan items does
                // not affect other groups.
                list.addAll(danList);
            }
            for (List<T> list : countList) {
                List<List<Integer>> betList = new ArrayList<>();
                for (T item : list)
                    betList.add(item.getBetCount());
                List<List<Integer>> betCountList = cartesianProduct(betList);
                int passCount = mode.getMax();
                int min = mode.getMin();
                for (int i = 0; i < betCountList.size(); i++) {
                    for (int j = min; j <= passCount; j++) {
                        List<List<Integer>> bList = combinations(betCountList.get(i), j);
                        for (int m = 0; m < bList.size(); m++) {
                            List<Integer> l = bList.get(m);
                            int tmpCount = 1;
                            for (int n = 0; n < l.size(); n++) {
                                tmpCount *= l.get(n);
                            }
                            betCount += tmpCount;
                        }
                    }
                }
            }
        }
        return betCount;
    }

    /**
     * 计算从values中取numElements个元素的全部组合
     */
    private <T> List<List<T>> combinations(List<T> values, int numElements) throws ServiceException {
        // Uses the "10 to 01" shift method: map flags which values are picked and starts with the
        // first numElements set. For [a,b,c] choose 2, the maps go 110, 101, 011, which yields
        // {a,b}, {a,c}, {b,c} in input order.
        List<List<T>> ret = new ArrayList<>();
        int n = values.size();
        // Asking for more elements than exist throws a ServiceException.
        if (numElements > n) {
            throw new ServiceException(0, "错误！数组a中只有" + n + "个元素。" + numElements + "大于2!!!");
        }
        int[] map = new int[n];
        for (int i = 0; i < map.length; i++) {
            if (i < numElements) {
                map[i] = 1;
            } else {
                map[i] = 0;
            }
        }
        int pos;
        int counter;
        // When numElements equals n, the loop is skipped and the single full subset is added after
        // it.
        boolean flag = numElements < n;

        while (flag) {
            ret.add(pickSubset(map, values));
            pos = 0;
            // Finds the first picked slot followed by an unpicked one and moves that pick one
            // place right.
            for (int i = 0; i < map.length - 1; i++) {
                if (map[i] == 1 && map[i + 1] == 0) {
                    map[i] = 0;
                    map[i + 1] = 1;
                    pos = i;
                    break;
                }
            }
            counter = 0;
            // Every pick left of the moved one is then packed to the front, which gives the next
            // combination in order.
            for (int i = 0; i < pos; i++) {
                if (map[i] == 1) {
                    counter++;
                }
            }
            for (int i = 0; i < pos; i++) {
                if (i < counter) {
                    map[i] = 1;
                } else {
                    map[i] = 0;
                }
            }

            flag = false;
            // The loop ends once the last numElements slots are all picked. That final state is
            // added after the loop.
            for (int i = n - numElements; i < n; i++) {
                if (map[i] == 0) {
                    flag = true;
                    break;
                }
            }

        }
        ret.add(pickSubset(map, values));
        return ret;
    }

    /**
     * Keeps the picked values in their original order.
     */
    private <T> List<T> pickSubset(int[] map, List<T> colList) {
        List<T> subset = new ArrayList<>();
        for (int i = 0; i < map.length; i++) {
            if (map[i] == 1) subset.add(colList.get(i));
        }
        return subset;
    }

    /**
     * 求笛卡尔乘集
     */
    private <T> List<List<T>> cartesianProduct(List<List<T>> lists) {
        return cartesianProductRecursive(lists, lists.size(), 0, new ArrayList<T>());
    }

    /**
     * n is the number of lists still to expand and index is the current list. Each branch copies
     * the prefix before appending, so results share no lists. For [[1,2],[3]] this gives [1,3] and
     * [2,3]. It expects at least one inner list, and an empty inner list yields no results.
     */
    private <T> List<List<T>> cartesianProductRecursive(List<List<T>> lists, int n, int index, List<T> list) {
        List<List<T>> results = new ArrayList<>();
        int size = lists.get(index).size();
        for (int i = 0; i < size; i++) {
            List<List<T>> ltmp = new ArrayList<>(lists);
            List<T> element = new ArrayList<>(list);
            element.add(ltmp.get(index).get(i));
            ArrayList<T> tmpElement = new ArrayList<>(element);
            if (n > 1) {
                List<List<T>> lst = cartesianProductRecursive(ltmp, n - 1, index + 1, tmpElement);
                results.addAll(lst);
            } else {
                results.add(tmpElement);
            }
        }
        return results;
    }

    /**
     * 单关限制
     */
    public boolean isSingleMatch(List<MatchBetItem> list) {
        // Options with lottery id 0 need the item's single flag for bet type 0 and singleR for bet
        // type 1. For any other lottery, bet types 0 to 2 rule out a single match. Unlisted types
        // are ignored, and an empty list returns true.
        for (MatchBetItem item : list) {
            List<OddsItem> options = item.getSelectedOdds();
            for (OddsItem oddsItem : options) {
                if (oddsItem.mOption.getLotteryId() == 0) {
                    switch (oddsItem.mOption.getBetType()) {
                        case 0:
                            if (!item.single)
                                return false;
                            break;
                        case 1:
                            if (!item.singleR)
                                return false;
                            break;
                    }
                } else {
                    switch (oddsItem.mOption.getBetType()) {
                        case 0:
                        case 1:
                        case 2:
                            return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 串关最小值
     */
    public int minMaxPassCount(List<MatchBetItem> list) {
        // Starts at 8, so the result is never above 8, and an empty list gives 8.
        int minMaxPass = 8;
        for (MatchBetItem item : list) {
            List<OddsItem> options = item.getSelectedOdds();
            for (OddsItem oddsItem : options) {
                int maxPass = oddsItem.mOption.getMaxPassCount();
                if (maxPass < minMaxPass)
                    minMaxPass = maxPass;
            }
        }
        return minMaxPass;
    }

    /**
     * 计算奖金
     */
    public double[] prizeRange(List<MatchBetItem> selectItems, PassMode mode) throws ServiceException {
        // Index 0 holds the summed max-odds products over all groups. Index 1 holds the lowest
        // group minimum, with tied minima added together.
        double[] prizeRange = new double[2];
        if (selectItems.size() >= mode.getPassCount()) {
            List<MatchBetItem> danList = new ArrayList<>();
            List<MatchBetItem> tuoList = new ArrayList<>();
            for (MatchBetItem item : selectItems) {
                if (item.isDan()) danList.add(item);
                else tuoList.add(item);
            }
            if (danList.size() >= mode.getPassCount())
                throw new ServiceException(0, "胆的数量必须小于串关场数");
            // Splits and groups the selections in the same way as countBets.
            List<List<MatchBetItem>> countList = combinations(tuoList, mode.getPassCount() - danList.size());
            for (List<MatchBetItem> list : countList) {
                list.addAll(danList);
            }
            double oldMin = 0;
            for (List<MatchBetItem> list : countList) {
                List<List<Double>> betList = new ArrayList<>();
                List<Double> minBetList = new ArrayList<>();
                for (MatchBetItem item : list) {
                    betList.add(item.getPrize().maxOdds);
                    minBetList.add(item.getPrize().minOdds);
                }
                List<List<Double>> betCountList = cartesianProduct(betList);
                prizeRange[0] += sumProductOdds(betCountList, mode.getMax(), mode.getMin());
                double newMin = minProductOdds(minBetList, mode.getMin());
                // An oldMin of 0 means no minimum yet, so the first group always sets it. A lower
                // value replaces it, and an equal value is added to prizeRange[1].
                if (newMin < oldMin || oldMin == 0.0) {
                    oldMin = newMin;
                    prizeRange[1] = newMin;
                } else if (newMin == oldMin) {
                    prizeRange[1] += newMin;
                }
            }
        }
        return prizeRange;
    }

    private double minProductOdds(List<Double> betCountList, int min) throws ServiceException {
        // Takes every combination of min odds of size min and returns the smallest product. 0
        // marks no product yet.
        List<List<Double>> bList = combinations(betCountList, min);
        double minOdds = 0;
        for (int j = 0; j < bList.size(); j++) {
            List<Double> tmpCount = bList.get(j);
            double prize = 1;
            for (Double aDouble : tmpCount)
                prize *= aDouble;
            if (minOdds == 0 || prize < minOdds) {
                minOdds = prize;
            }
        }
        return minOdds;
    }

    /**
     * Mirrors the inner loops of countBets with odds. For each product row, it sums the products
     * of every sub-combination sized min to max.
     */
    private double sumProductOdds(List<List<Double>> betCountList, int max, int min) throws ServiceException {
        double prize = 0.0;
        for (int i = 0; i < betCountList.size(); i++) {
            for (int j = min; j <= max; j++) {
                List<List<Double>> bList = combinations(betCountList.get(i), j);
                for (int m = 0; m < bList.size(); m++) {
                    List<Double> tmpCount = bList.get(m);
                    double tmpPrize = 1.0;
                    for (int n = 0; n < tmpCount.size(); n++) {
                        tmpPrize *= tmpCount.get(n);
                    }
                    prize += tmpPrize;
                }
            }
        }
        return prize;
    }
}
