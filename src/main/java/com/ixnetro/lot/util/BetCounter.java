/*
 * Works out how many bets a set of picks makes under a range of play rules. Picks arrive as a list
 * of groups, each a map from position to whether that position is chosen. Most methods count the
 * true flags of the first group, or of every group, and turn that count into a total by a formula,
 * a fixed weight table or an enumeration of tuples; a few return a constant. The combination-based
 * counts share combinations and factorial, and the two sum-matching counts share
 * countSumCombinations. The single shared instance holds no state, so calls can come in any order.
 */
package com.ixnetro.lot.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BetCounter {
    /**
     * Private so the holder's instance is the only one.
     */
    private BetCounter() {}

    /**
     * The JVM initializes this holder once, on the first call to getCounter, so the instance is
     * created lazily without explicit locking.
     */
    private static class InstanceHolder {
        static BetCounter instance = new BetCounter();
    }

    public static BetCounter getCounter() { return InstanceHolder.instance; }

    /**
     * Totals the chosen positions across every group; groups {0:true,1:false} and {0:true,1:true}
     * give 3. Like most methods here it reads keys 0 to size-1, so each map must hold exactly
     * those keys.
     */
    public	int	countAll(List<Map<Integer, Boolean>> chosenLines) {
        int allLineCount = 0;

        for (Map<Integer, Boolean> lines : chosenLines) {
            int iLen = lines.size();
            for (int i = 0; i < iLen; i++) {
                if (lines.get(i)) {
                    allLineCount += 1;
                }
            }
        }

        return	allLineCount;
    }

    /**
     * Counts the chosen positions of the first group only and returns the number of ways to pick
     * total of them; 5 chosen with total 3 gives C(5,3) = 10, and fewer chosen than total gives 0.
     */
    public int countOfSize(List<Map<Integer, Boolean>> chosenLines, int total)
    {
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int count = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++) {

            if (lines.get(i)) {
                count += 1;
            }
        }

        return (int) combinations(count, total);
    }

    /**
     * Counts the ordered tuples, one chosen key per group, whose values all differ. It returns 0
     * when any group has nothing chosen; an empty list yields 1, since the single empty tuple
     * passes the size check.
     */
    public	int	countDistinctSets(List<Map<Integer, Boolean>> chosenLines)	{
        int	allLineCount =	0;
        int	jLen = chosenLines.size();
        // One list of chosen keys per group, in the map's iteration order; c becomes the product
        // of their sizes, the number of tuples to walk.
        List<List<Integer>> oneBetOptions = new ArrayList<>();
        int	c = 1;
        for (int j = 0; j < jLen; j++)	{
            Map<Integer, Boolean> bItem =	chosenLines.get(j);
            List<Integer>	one	= new ArrayList<>();

            for (Map.Entry<Integer,Boolean> aBItem : bItem.entrySet()) {
                if (aBItem.getValue()) {
                    one.add(aBItem.getKey());
                }
            }

            if (!one.isEmpty()) {
                oneBetOptions.add(one);
                c *= one.size();
            }
        }
        //处理组选不重复情况
        int t = oneBetOptions.size();
        // True only when no group was empty, since t counts the non-empty groups and cannot exceed
        // jLen.
        if (t >= jLen) {
            // Each group's cursor steps every c divided by the product of sizes up to and
            // including that group, so the first group changes slowest and the last on every
            // tuple, like digits of a mixed-radix counter.
            int fLine = 1;
            Map<Integer, Cursor2> counter = new HashMap<>();
            for (int q = 0; q < oneBetOptions.size(); q++) {
                fLine *= oneBetOptions.get(q).size();
                Cursor2 quantity = new Cursor2();
                quantity.position = 0;
                quantity.step = c / fLine;
                counter.put(q, quantity);
            }
            List<Set<Integer>> lotteryNo = new ArrayList<>();
            // Walks all c tuples. With groups [1,2] and [2,3] the steps are 2 and 1, the tuples
            // come out as (1,2), (1,3), (2,2), (2,3), and the result is 3.
            for (int i = 1; i <= c; i++) {
                Set<Integer> lotteryArray = new LinkedHashSet<>();
                for (int q = 0; q < oneBetOptions.size(); q++) {
                    int step = counter.get(q).step;
                    int pos = counter.get(q).position;
                    lotteryArray.add(oneBetOptions.get(q).get(pos));
                    // Cursor q moves forward after every step-th tuple and wraps to 0 past the end
                    // of its list.
                    if (step != 0) {
                        if (i % step == 0) {
                            pos = pos + 1 >= (oneBetOptions.get(q).size()) ? 0 : pos + 1;

                            counter.get(q).position = pos;

                        }
                    }
                }
                // The set drops repeated values, so a smaller size means two groups supplied the
                // same value and the tuple is not counted.
                if (lotteryArray.size() == oneBetOptions.size()) {
                    lotteryNo.add(lotteryArray);
                }
            }
            allLineCount =	lotteryNo.size();
        }
        return	allLineCount;
    }

    /**
     * Multiplies the chosen counts of all groups, so a group with nothing chosen gives 0 and an
     * empty list gives 1; counts 2, 3 and 4 give 24.
     */
    public	int	countProduct(List<Map<Integer, Boolean>> chosenLines)	{
        int	allLineCount 	= 1;
        for (Map<Integer, Boolean> lines : chosenLines)	{
            int count = 0;
            int iLen = lines.size();
            for (int i = 0; i < iLen; i++) {
                if (lines.get(i)) {
                    count += 1;
                }
            }
            allLineCount 	*= count;
        }
        return	allLineCount;
    }

    /**
     * Ordered pairs of distinct chosen positions in the first group: n chosen gives n*(n-1), so 4
     * chosen gives 12.
     */
    public	int	countPairs(List<Map<Integer, Boolean>> chosenLines) {
        int	allLineCount = 0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int count = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++) {
            if (lines.get(i))
            {
                count += 1;
            }
        }
        if (count >= 2) //两个选号以上才能算下注条数
        {
            allLineCount = count*(count-1);
        }

        return	allLineCount;
    }

    public	int	alwaysZero(List<Map<Integer, Boolean>> chosenLines){
        return 0;
    }

    /**
     * Each chosen position i names a target sum in lotteryNoArray[i], which must parse as an int.
     * The result adds up the ordered triples of values 1 to 6, repeats allowed, that reach each
     * target; a target of 4 adds 3: (1,1,2), (1,2,1), (2,1,1).
     */
    public	int	countSumMatches(List<Map<Integer, Boolean>> chosenLines, String lotteryNoArray[]) {
        int	allLineCount =	0;
        Map<Integer, Boolean> lines = chosenLines.get(0);

        int iLen = lines.size();
        for (int i = 0; i < iLen; i++)	{

            if (lines.get(i))	{
                int sumValue = Integer.parseInt(lotteryNoArray[i]);
                allLineCount += countSumCombinations(sumValue, 3, 1, 6, true);
            }

        }
        return	allLineCount;
    }

    /**
     * Adds the weight at each chosen position's index, k always equal to i; the first group may
     * hold at most 19 positions or the index runs past the table. Choosing positions 0 and 9 gives
     * 1 + 10 = 11.
     */
    public	int	sumWeights19(List<Map<Integer, Boolean>> chosenLines) {
        int	allLineCount =	0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int[] lotteryWeight = new int[]{1,2,3,4,5,6,7,8,9,10,9,8,7,6,5,4,3,2,1};
        int k = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++) {

            if (lines.get(i))
            {
                allLineCount += lotteryWeight[k];
            }
            k++;


        }
        return	allLineCount;
    }

    /**
     * Same weighted sum with a 10-entry table; choosing positions 1 and 2 gives 18 + 16 = 34.
     */
    public	int	sumWeights10(List<Map<Integer, Boolean>> chosenLines){
        int	allLineCount =	0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int[] lotteryWeight = new int[]{10,18,16,14,12,10,8,6,4,2};
        int k = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++)	{

            if (lines.get(i))
            {
                allLineCount += lotteryWeight[k];
            }
            k++;

        }
        return	allLineCount;
    }

    public	int	constantNine(List<Map<Integer, Boolean>> chosenLines) {
        return 9;
    }

    /**
     * Same formula as countPairs, n*(n-1) ordered pairs from the first group, and 0 below two
     * picks.
     */
    public	int	countRowPairs(List<Map<Integer, Boolean>> chosenLines) {
        int	allLineCount = 0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int count = 0;

        int iLen = lines.size();
        for (int i = 0; i < iLen; i++)	{
            if (lines.get(i))
            {
                count += 1;
            }
        }
        if (count >= 2) //两个选号以上才能算下注条数
        {
            int pi = 1;
            pi = count*(count-1);
            allLineCount = pi;
        }
        return	allLineCount;
    }

    /**
     * Weighted sum over at most 10 positions; choosing 0 and 5 gives 10 + 150 = 160.
     */
    public	int	sumWeightsSpread10(List<Map<Integer, Boolean>> chosenLines){
        int	allLineCount =	0;
        int[] lotteryWeight = new int[]{10,54,96,126,144,150,144,126,96,54};
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int k = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++) {
            if (lines.get(i))
            {
                allLineCount += lotteryWeight[k];
            }
            k++;
        }

        return	allLineCount;
    }

    /**
     * Weighted sum over at most 26 positions; choosing 12 and 13 gives 15 + 15 = 30.
     */
    public	int	sumWeights26(List<Map<Integer, Boolean>> chosenLines){
        int	allLineCount =	0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int[] lotteryWeight = new int[]{1,2,2,4,5,6,8,10,11,13,14,14,15,15,14,14,13,11,10,8,6,5,4,2,2,1};
        int	k = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++)	{

            if (lines.get(i))	{
                allLineCount += lotteryWeight[k];
            }
            k++;

        }
        return	allLineCount;
    }

    public	int	constantFiftyFour(List<Map<Integer, Boolean>> chosenLines){
        return 54;
    }

    /**
     * Weighted sum over at most 22 positions; choosing 0 and 9 gives 1 + 10 = 11.
     */
    public	int	sumWeights22(List<Map<Integer, Boolean>> chosenLines) {
        int	allLineCount =	0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int[] lotteryWeight = new int[]{1,1,2,3,4,5,7,8,9,10,10,10,10,9,8,7,5,4,3,2,1,1};
        int	k = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++){
            if (lines.get(i))
            {
                allLineCount += lotteryWeight[k];
            }
            k++;
        }
        return	allLineCount;
    }

    /**
     * Weighted sum over at most 26 positions; choosing 7 and 8 gives 5 + 4 = 9.
     */
    public	int	sumWeightsDense26(List<Map<Integer, Boolean>> chosenLines){
        int	allLineCount =	0;
        Map<Integer, Boolean> lines = chosenLines.get(0);
        int[] lotteryWeight = new int[]{1,2,1,3,3,3,4,5,4,5,5,4,5,5,4,5,5,4,5,4,3,3,3,1,2,1};
        int	k = 0;
        int iLen = lines.size();
        for (int i = 0; i < iLen; i++) {
            if (lines.get(i)) {
                allLineCount += lotteryWeight[k];
            }
            k++;
        }
        return	allLineCount;
    }

    /**
     * Needs at least two groups: a counts the first group's picks, b the second's, and either
     * being zero gives 0. For the duplexNinN types the result is C(b, N - a): duplex4in4 with a =
     * 2 and b = 5 gives C(5,2) = 10, a = N gives 1, and a above N gives 0.
     */
    public	int	countNamed(List<Map<Integer, Boolean>> chosenLines, String lotteryType){
        int	allLineCount =	0;
        Map<Integer, Boolean> aItem = chosenLines.get(0);
        Map<Integer, Boolean> bItem = chosenLines.get(1);
        int	aItemCount = 0;
        int	bItemCount = 0;
        int aLen = aItem.size();
        for (int i = 0; i < aLen; i++) {
            if (aItem.get(i))
            {
                aItemCount += 1;
            }
        }

        int bLen = bItem.size();
        for (int i = 0; i < bLen; i++) {
            if (bItem.get(i))
            {
                bItemCount += 1;
            }
        }
        if (aItemCount!=0 && bItemCount!=0) {
            switch  (lotteryType) {
                case "duplex2in2":
                    break;
                case "duplex3in3":
                    bItemCount = (int) combinations(bItemCount, (3-aItemCount));
                    break;
                case "duplex4in4":
                    bItemCount = (int) combinations(bItemCount, (4-aItemCount));
                    break;
                case "duplex5in5":
                    bItemCount = (int) combinations(bItemCount, (5-aItemCount));
                    break;
                case "duplex6in5":
                    bItemCount = (int) combinations(bItemCount, (6-aItemCount));
                    break;
                case "duplex7in5":
                    bItemCount = (int) combinations(bItemCount, (7-aItemCount));
                    break;
                case "duplex8in5":
                    bItemCount = (int) combinations(bItemCount, (8-aItemCount));
                    break;
                case "before3duplex":
                case "middle3duplex":
                case "after3duplex":
                case "notSame3duplex":
                    // with two picks in the first group the count of the second group stands as it is
                    if (aItemCount == 1) {
                        bItemCount = (int) combinations(bItemCount, 2);
                    } else if (aItemCount != 2) {
                        bItemCount = 0 ;
                    }
                    break;
                default:
                    // Same rule as the grouped cases above: one first-group pick pairs with any
                    // two of the second, C(b,2), and any first-group count other than 1 or 2 gives
                    // 0.
                    if (aItemCount == 1) {
                        bItemCount = (int) combinations(bItemCount, 2);
                    } else if (aItemCount != 2) {
                        bItemCount = 0 ;
                    }
                    break;
            }
            allLineCount = bItemCount;
        }else {
            allLineCount = 0;
        }
        return	allLineCount;
    }

    /**
     * Like countSumMatches but over values 0 to 9, counting ordered triples when lotteryNoArray
     * has more than 19 entries and ordered pairs otherwise; a target of 1 with pairs adds 2, (0,1)
     * and (1,0).
     */
    public	int	countSpanMatches(List<Map<Integer, Boolean>> chosenLines, String lotteryNoArray[]) {
        int	allLineCount =	0;
        Map<Integer, Boolean> aItem = chosenLines.get(0);

        int aLen = aItem.size();
        for (int i = 0; i < aLen; i++)	{

            if (aItem.get(i))	{
                int sumValue = Integer.parseInt(lotteryNoArray[i]);
                allLineCount += countSumCombinations(sumValue, lotteryNoArray.length>19 ?3:2 , 0, 9, true);
            }
        }
        return	allLineCount;
    }

    /**
     * Brute-force count of ordered tuples of length max (only 2 or 3; any other max gives 0) with
     * each value in minNumber..maxNumber inclusive, summing to sumValue. Without repeats all
     * values in a tuple must differ: sum 2 over 0..9 pairs gives 3 with repeats, (0,2), (1,1),
     * (2,0), and 2 without.
     */
    public	int	countSumCombinations(int sumValue, int max, int minNumber, int maxNumber, boolean withRepeat)
    {
        int	count 	= 0;
        int	n1 		= minNumber;
        int	n2 		= maxNumber;
        int i,j,k;

        switch(max) {
            case 2:
                for (i = n1; i<=n2; i++)
                {
                    for (j = n1; j <= n2; j++)
                    {
                        if (i + j == sumValue)
                        {
                            if (withRepeat)
                            {
                                count += 1;
                            }
                            else
                            {
                                if (i != j)
                                {
                                    count += 1;
                                }
                            }
                        }
                    }
                }
                break;

            case 3:

                for (i = n1; i<=n2; i++)
                {
                    for (j = n1; j<=n2; j++)
                    {
                        for (k = n1; k<=n2; k++)
                        {
                            if (i+j+k == sumValue)
                            {
                                if (withRepeat)
                                {
                                    count += 1;
                                }
                                else
                                {
                                    if (i != j && i != k && j != k)
                                    {
                                        count += 1;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        return count;
    }

    /**
     * n!/(n-r)!/r!, or 0 when r exceeds n; exact only while n stays at most 20, as 21! does not
     * fit in a long, and callers cast the result to int.
     */
    private	long combinations(int n, int r) {

        return	n>=r?factorial(n)/factorial(n-r)/factorial(r):0;
    }

    private	long factorial(int n) {

        return	n > 1?n*factorial(n-1):1;
    }

    /**
     * step is the number of tuples between advances of one group's cursor; position is the index
     * of that group's current value.
     */
    static	class Cursor2 {
        public int step;
        public int	position;
    }
}
