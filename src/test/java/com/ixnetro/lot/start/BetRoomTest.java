/*
 * Opens BuyHallActivity with the lottery whose id is 1, taken from getLotteries, the way the
 * lottery list passes it. It taps two cells in the first row's number grid and reads the bet count
 * and money shown.
 */
package com.ixnetro.lot.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The betting room for the stand-in's lottery 1, opened as the lottery list opens it: picking
 * two numbers for the first position of 定位胆 makes two bets of 2 yuan.
 */
@RunWith(RobolectricTestRunner.class)
public class BetRoomTest {

    @Test
    public void pickingNumbersCountsTheBets() throws Exception {
        Application app = Host.ready();
        LotteryModel lottery = null;
        // Keeps the last entry with lotteryId 1. If none matches, lottery stays null and the
        // activity gets a null extra.
        for (LotteryModel each : LotteryApi.getInstance().getLotteries().blockingFirst().data) {
            if (each.lotteryId == 1) {
                lottery = each;
            }
        }
        Activity room = Host.run(app, new Intent(app, BuyHallActivity.class).putExtra("data", lottery));
        ListView rows = room.findViewById(R.id.lv_layout);
        // Waits until the list has laid out at least one play row.
        Host.until(() -> rows.getChildCount() > 0);
        pick(rows, 0, 3);
        pick(rows, 0, 5);
        assertEquals("2", ((TextView) room.findViewById(R.id.tv_bet_num)).getText().toString());
        // Two bets at 2 each give 4.00.
        assertEquals("4.00", ((TextView) room.findViewById(R.id.tv_bet_money)).getText().toString());
    }

    /**
     * Passes the number as both position and id, so number 3 taps the fourth cell of the row's
     * grid. performItemClick runs the grid's item listener as a tap would.
     */
    private static void pick(ListView rows, int row, int number) {
        GridView grid = rows.getChildAt(row).findViewById(R.id.gv_layout);
        grid.performItemClick(grid.getChildAt(number), number, number);
    }
}
