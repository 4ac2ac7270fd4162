package com.ixnetro.lot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BetRowAdapter;
import com.ixnetro.lot.adapter.SingleLuckyAdapter;
import com.ixnetro.lot.model.BetInfoModel;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The rules a bet rests on: how many bets a pick makes per play way, what is sent for it, and the
 * ball colours and zodiacs shown with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BetRulesTest {

    /** One row of picks: size options, the given indexes picked. */
    private static Map<Integer, Boolean> row(int size, Integer... picked) {
        Map<Integer, Boolean> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(i, false);
        }
        for (int i : picked) {
            map.put(i, true);
        }
        return map;
    }

    private static PlayWayModel playWay(String className, String methodName, String... rows) {
        PlayWayModel model = new PlayWayModel();
        model.lotteryClassName = className;
        model.lotteryMethodName = methodName;
        model.layout = new ArrayList<>();
        for (String numbers : rows) {
            PlayWayLayoutModel layout = new PlayWayLayoutModel();
            layout.numbers = numbers;
            model.layout.add(layout);
        }
        return model;
    }

    @Test
    public void betCountPerPlayWay() {
        // five-star direct: one number per position, every combination a bet
        PlayWayModel fiveStar = playWay("FrequentLotteryCQ", "fiveStarDirectly");
        assertEquals(2 * 1 * 3 * 1 * 1, PlayWayCounter.count(fiveStar, Arrays.asList(
                row(10, 1, 2), row(10, 0), row(10, 4, 5, 6), row(10, 9), row(10, 3))));
        // a position left empty makes the pick incomplete: no bet at all
        assertEquals(0, PlayWayCounter.count(fiveStar, Arrays.asList(
                row(10, 1), row(10), row(10, 4), row(10, 9), row(10, 3))));

        // PK10 first two in order: pairs with the same car twice do not count
        PlayWayModel pk10 = playWay("PK10", "before2directly");
        assertEquals(3, PlayWayCounter.count(pk10, Arrays.asList(row(10, 0, 1), row(10, 1, 2))));

        // eleven-pick-five "any 3": C(5,3)
        PlayWayModel optional = playWay("ElevenPickFiveGD", "optional3in3");
        assertEquals(10, PlayWayCounter.count(optional, Arrays.asList(row(11, 0, 2, 4, 6, 8))));

        // six-mark zodiac combination of 3 out of 4 picked zodiacs
        PlayWayModel zodiac = playWay("SixMarkHK", "combineZodiac3");
        assertEquals(4, PlayWayCounter.count(zodiac, Arrays.asList(row(12, 0, 3, 5, 7))));
        assertEquals(0, PlayWayCounter.count(zodiac, Arrays.asList(row(12, 0, 3))));

        // lucky 28 "pick 3 specials" is one bet with exactly three numbers, none otherwise
        PlayWayModel luck28 = playWay("Luck28", "extraNumberSelected3");
        assertEquals(1, PlayWayCounter.count(luck28, Arrays.asList(row(28, 1, 2, 3))));
        assertEquals(0, PlayWayCounter.count(luck28, Arrays.asList(row(28, 1, 2))));
        assertEquals(0, PlayWayCounter.count(luck28, Arrays.asList(row(28, 1, 2, 3, 4))));

        // eleven-pick-five "first three, bankers and drags": one banker takes two drags
        PlayWayModel duplex = playWay("ElevenPickFiveGD", "before3duplex");
        assertEquals(6, PlayWayCounter.count(duplex, Arrays.asList(row(11, 0), row(11, 1, 2, 3, 4))));
        assertEquals(0, PlayWayCounter.count(duplex, Arrays.asList(row(11), row(11, 1, 2, 3, 4))));

        // quick-three sum: each picked sum counts its dice triples (sum 4 = 1+1+2 in three orders)
        PlayWayModel k3Sum = playWay("QuickThreeJS", "none", "3|4|5");
        k3Sum.lotterySpareMethodName = "calcSum";
        assertEquals(1 + 3 + 6, PlayWayCounter.count(k3Sum, Arrays.asList(row(3, 0, 1, 2))));

        // group three by its spare name: each ordered pair of the picked numbers is a bet
        PlayWayModel groupThree = playWay("FrequentLotteryCQ", "none");
        groupThree.lotterySpareMethodName = "calcCombination3ForThree";
        assertEquals(3 * 2, PlayWayCounter.count(groupThree, Arrays.asList(row(10, 0, 1, 2))));

        // a lottery class nobody knows gives no bets
        assertEquals(0, PlayWayCounter.count(playWay("Unknown", "fiveStarDirectly"),
                Arrays.asList(row(10, 1))));
    }

    @Test
    public void betParamsSentToTheServer() {
        BetInfoModel bet = new BetInfoModel();
        bet.setPlayId(12);
        bet.setType("前二直选");
        bet.setRebate(1.2345f);
        bet.setUnitPrize(200L);
        bet.setData(Arrays.asList(" 1 2", "", " 5"));
        List<Map<String, Object>> params = BetUtils.buildBetParams(new ArrayList<>(Arrays.asList(bet)), "20261216001");
        assertEquals(1, params.size());
        assertEquals("1|2,-,5", params.get(0).get("numbers"));
        assertEquals(1.23f, (Float) params.get(0).get("rebate"), 0.0001f);
        assertEquals("20261216001", params.get(0).get("issue"));
        assertEquals(12, params.get(0).get("playId"));
        // a device that writes a decimal comma sends the same rebate
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.23f, (Float) BetUtils.buildBetParams(new ArrayList<>(Arrays.asList(bet)), "1").get(0).get("rebate"), 0.0001f);
        } finally {
            Locale.setDefault(locale);
        }

        // one row: numbers are sent comma separated
        bet.setData(Arrays.asList(" 3 7"));
        assertEquals("3,7", BetUtils.buildBetParams(new ArrayList<>(Arrays.asList(bet)), "1").get(0).get("numbers"));

        // nothing picked: no request at all
        bet.setData(Arrays.asList(""));
        assertNull(BetUtils.buildBetParams(new ArrayList<>(Arrays.asList(bet)), "1"));
    }

    @Test
    public void pickLimitsAndSelection() {
        assertEquals(2, BetSelectionHelper.getSelectionMode("Luck28", "extraNumber"));
        assertEquals(3, BetSelectionHelper.getSelectionMode("SixMarkHK", "color"));
        assertEquals(1, BetSelectionHelper.getSelectionMode("SixMarkHK", "extraCode"));
        assertEquals(-1, BetSelectionHelper.getSelectionMode("SixMarkHK", "selected1zodiac"));
        assertEquals(-1, BetSelectionHelper.getSelectionMode("PK10", "before2directly"));

        PlayWayModel model = playWay("ElevenPickFiveGD", "before3duplex", "01|02|03|04", "01|02|03|04");
        model.layout.get(0).maxSel = 2;
        model.layout.get(1).maxSel = 3;
        List<BetRowAdapter> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rows.add(new BetRowAdapter(RuntimeEnvironment.getApplication(), model,
                    Arrays.asList("01", "02", "03", "04"), Arrays.asList("1.9", "2.5", "3.1", "1.2")));
        }
        rows.get(0).getSelection().put(1, true);
        rows.get(1).getSelection().put(0, true);
        rows.get(1).getSelection().put(3, true);
        assertEquals(Arrays.asList(" 02", " 01 04"), BetSelectionHelper.getSelectedValues(rows));
        assertEquals(3.1, BetSelectionHelper.maxSelectedPrize(
                Arrays.asList(row(4, 2), row(4, 3)), rows, 2.0), 0.0001);
        assertEquals(2, BetSelectionHelper.getMaxSel(model, 0));
        // 4 + 4 numbers shown in rows allowing 2 + 3 picks: over the limit
        assertTrue(BetSelectionHelper.exceedsMaxSelect(model, 0, rows));
        model.layout.get(1).maxSel = 6;
        assertFalse(BetSelectionHelper.exceedsMaxSelect(model, 0, rows));
    }

    @Test
    public void ballColoursAndZodiacs() {
        assertEquals("red", LotteryUtils.getBallColorName("7"));
        assertEquals("green", LotteryUtils.getBallColorName("05"));
        assertEquals("blue", LotteryUtils.getBallColorName("48"));
        assertEquals(R.color.ball_green, LotteryUtils.getBallColorRes("49"));
        // lucky-28 sums: 0, 13, 14 and 27 are grey, 3 is red
        assertEquals(R.drawable.circle_gray_p, LotteryUtils.getBallCircleRes("13", true));
        assertEquals(R.drawable.circle_red_n, LotteryUtils.getBallCircleRes("3", false));
        assertEquals("01:02:05", LotteryUtils.formatDuration(null, 3725));
        assertEquals("00:00:00", LotteryUtils.formatDuration(null, -5));

        // the zodiacs repeat every twelve balls and differ between neighbours
        assertEquals(LotteryUtils.getZodiacName(1), LotteryUtils.getZodiacName(13));
        assertEquals(LotteryUtils.getZodiacName(1), LotteryUtils.getZodiacName(49));
        assertNotEquals(LotteryUtils.getZodiacName(1), LotteryUtils.getZodiacName(2));
        int domestic = 0;
        for (int ball = 1; ball <= 12; ball++) {
            domestic += LotteryUtils.isDomestic(ball) ? 1 : 0;
        }
        assertEquals(6, domestic);
        assertEquals(LotteryUtils.getZodiacName(7), LotteryUtils.formatBallNumber(null, "7"));
        assertEquals("", LotteryUtils.formatBallNumber(null, "50"));
    }

    @Test
    public void latestDrawRows() {
        SingleLuckyAdapter adapter = new SingleLuckyAdapter(null);
        adapter.setPlayWay(playWay("PK10", "sum"));
        LotteryLuckyNumModel draw = new LotteryLuckyNumModel();
        draw.issue = "1";
        draw.number = "5,6,1,2,3,4,7,8,9,10";
        adapter.setNewData(Arrays.asList(draw));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        BaseViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("11", ((TextView) row.itemView.findViewById(R.id.tv_opened_first)).getText().toString());
        assertEquals("小", ((TextView) row.itemView.findViewById(R.id.tv_opened_second)).getText().toString());

        // A play without a result label hides the labels, not the draw.
        adapter.setPlayWay(playWay("FrequentLottery", "fixedPosition"));
        draw.number = "3,5,1,8,2";
        adapter.bindViewHolder(row, 0);
        View shown = ((ViewGroup) row.itemView.findViewById(R.id.container_result_content)).getChildAt(0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.container_shape).getVisibility());
    }
}
