/*
 * Unit tests that check how BetCalculator counts bets, applies dan (banker) picks, works out the
 * prize range and decides whether a single bet is allowed. Every case is built with the match
 * helper. That helper turns {betType, odds} pairs into a MatchBetItem whose options are all marked
 * as selected, so the calculator sees them as the user's picks. Each bet count is worked out by
 * hand in the comment above its assertion.
 */
package com.ixnetro.match.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnetro.base.exception.ServiceException;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.OddsItem;
import com.ixnetro.match.model.OddsOption;
import com.ixnetro.match.model.PassMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BetCalculatorTest {
    /**
     * The calculator is a shared singleton, and these tests use it without any setup.
     */
    private final BetCalculator calc = BetCalculator.INSTANCE;

    /** A football match with the given picks; each pick is {betType, odds}. */
    private static MatchBetItem match(String key, double[]... picks) {
        // Every pick becomes one OddsItem. Each one is flagged isSelect and also added to
        // getSelectedOdds(), and the calculator reads those selected odds.
        List<OddsItem> odds = new ArrayList<>();
        for (double[] pick : picks) {
            int betType = (int) pick[0];
            // Bet types 0 and 1 get 8 as the third OddsOption argument and every other type gets
            // 4. The fourth argument joins the match key, type and odds, for example "A02.0", so
            // every option in a test has a distinct key.
            odds.add(new OddsItem(new OddsOption(0, betType, betType < 2 ? 8 : 4, key + betType + pick[1], "x"), pick[1]));
        }
        MatchBetItem item = new MatchBetItem(key, "主" + key, "客" + key, odds);
        for (OddsItem o : odds) {
            o.isSelect = true;
            item.getSelectedOdds().add(o);
        }
        return item;
    }

    /**
     * Builds a pick of bet type 0 with the given odds, which is the type most of these tests use.
     */
    private static double[] spf(double odds) {
        return new double[]{0, odds};
    }

    @Test
    public void betCountFollowsPassModes() throws ServiceException {
        MatchBetItem a = match("A", spf(2.0), spf(3.0));
        MatchBetItem b = match("B", spf(1.5));
        MatchBetItem c = match("C", spf(1.8));
        List<MatchBetItem> three = Arrays.asList(a, b, c);
        // 3串1 needs one pick from each of the three matches: A's 2 picks × B's 1 × C's 1 = 2 bets.
        assertEquals(2, calc.countBets(three, PassMode.MODE_3C1));
        // 2串1 counts each pair of matches: AB = 2, AC = 2 and BC = 1, which gives 5.
        assertEquals(2 + 2 + 1, calc.countBets(three, PassMode.MODE_2C1));
        // MODE_3C4 is counted as the three 2串1 pairs (5) plus the one 3串1 group (2), which gives
        // 7.
        assertEquals(5 + 2, calc.countBets(three, PassMode.MODE_3C4));
        // Two matches cannot fill a three-match group, so the count is 0 and no exception is
        // thrown.
        assertEquals(0, calc.countBets(Arrays.asList(a, b), PassMode.MODE_3C1));

        List<MatchBetItem> four = Arrays.asList(match("A", spf(2.0)), match("B", spf(2.0)), match("C", spf(2.0)), match("D", spf(2.0)));
        // With one pick on each of four matches, 4C11 counts every group of size 2, 3 and 4: 6 + 4
        // + 1 = 11.
        assertEquals(11, calc.countBets(four, PassMode.MODE_4C11));
        // 4C6 counts only the pairs, and four matches make C(4,2) = 6 pairs.
        assertEquals(6, calc.countBets(four, PassMode.MODE_4C6));
    }

    @Test
    public void picksInTwoPlayTypesOfOneMatchAreSeparateBets() throws ServiceException {
        MatchBetItem a = match("A", spf(2.0), new double[]{1, 3.2});
        MatchBetItem b = match("B", spf(1.5));
        // getBetCount keeps one count per play type picked, so a match with one pick of type 0 and
        // one of type 1 gives [1, 1].
        assertEquals(Arrays.asList(1, 1), a.getBetCount());
        // Each play type of A pairs with B's single pick on its own, giving 1 + 1 = 2 bets.
        assertEquals(2, calc.countBets(Arrays.asList(a, b), PassMode.MODE_2C1));
    }

    @Test
    public void bankerIsInEveryGroupAndMustLeaveRoom() throws ServiceException {
        MatchBetItem a = match("A", spf(2.0));
        a.setDan(true);
        List<MatchBetItem> four = Arrays.asList(a, match("B", spf(2.0)), match("C", spf(2.0)), match("D", spf(2.0)));
        // The dan match A must be in every 3-match group, so the count is the ways to pick 2 of B,
        // C and D, which is 3.
        assertEquals(3, calc.countBets(four, PassMode.MODE_3C1));
        MatchBetItem b = four.get(1);
        b.setDan(true);
        MatchBetItem c = four.get(2);
        c.setDan(true);
        // With three dan picks in a three-match pass there is no room left for a non-dan match.
        // countBets must throw, and the message is compared word for word.
        try {
            calc.countBets(four, PassMode.MODE_3C1);
            fail("three bankers in 3串1");
        } catch (ServiceException expected) {
            assertEquals("胆的数量必须小于串关场数", expected.getMessage());
        }
    }

    @Test
    public void prizeRangeMultipliesHighestAndLowestOdds() throws ServiceException {
        MatchBetItem a = match("A", spf(2.0), spf(3.0));
        MatchBetItem b = match("B", spf(1.5));
        // For 2串1 on A and B, range[0] is the highest product (3.0 × 1.5 = 4.5) and range[1] is
        // the lowest (2.0 × 1.5 = 3.0). Both are plain odds products with no stake applied.
        double[] range = calc.prizeRange(Arrays.asList(a, b), PassMode.MODE_2C1);
        assertEquals(4.5, range[0], 1e-9);
        assertEquals(3.0, range[1], 1e-9);
    }

    @Test
    public void singleBetNeedsAMatchOpenForIt() {
        MatchBetItem spfOnly = match("A", spf(2.0));
        // A match offers a single bet only when its single flag is set, so the check fails until
        // that flag is turned on.
        assertFalse(calc.isSingleMatch(Arrays.asList(spfOnly)));
        spfOnly.single = true;
        assertTrue(calc.isSingleMatch(Arrays.asList(spfOnly)));
        // A pick of bet type 3 is accepted as a single bet even though this match's single flag is
        // never set.
        MatchBetItem score = match("B", new double[]{3, 9.0});
        assertTrue(calc.isSingleMatch(Arrays.asList(spfOnly, score)));
        // With that type 3 pick on the slip, the largest pass count allowed is expected to be 4.
        assertEquals(4, calc.minMaxPassCount(Arrays.asList(spfOnly, score)));
    }
}
