/*
 * Checks the draws screens with the app pointed at the shared StubServer by Host.ready. One test
 * opens MainActivity, switches to the third pager page and checks the size and layout of every
 * draw row. It then taps a row and inspects the intent queued for SingleLotLuckyActivity without
 * building that activity. The other test opens the history screen directly and pages it by
 * scrolling to its end.
 */
package com.ixnetro.lot.component.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.component.ui.activity.SingleLotLuckyActivity;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.start.Host;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The draws: the 开奖 tab's latest numbers of every lottery, and one lottery's history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DrawsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        // Host.server() returns one server for the whole JVM, so this change is undone in tearDown
        // before the next test uses it.
        Host.server().chatRoomStatus = "close";
    }

    @After
    public void tearDown() throws Exception {
        Host.server().chatRoomStatus = "open";
    }

    @Test
    public void drawsTabShowsOneRowPerLotteryWithItsBallsInALine() throws Exception {
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        main.findViewById(R.id.rl_nav_med).performClick();
        // Page 2 is the third page, which rl_nav_med's click selects. The wait below only ends if
        // getItem(2) returns the instance the pager shows, since a fragment that is never attached
        // never gets a view.
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.fg_container)).getAdapter()).getItem(2);
        Host.until(() -> tab.getView() != null);
        RecyclerView rows = tab.getView().findViewById(R.id.recyclerView);
        // Four rows, one for each of the four lottery names asserted next. isShown keeps the test
        // from counting rows laid out while the list is hidden.
        Host.until(() -> rows.isShown() && rows.getChildCount() == 4);
        assertTrue(Host.texts(rows).containsAll(Arrays.asList("极速时时彩", "北京赛车", "江苏快三", "香港六合彩")));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row must be shorter than a third of the list. On the 360x640 dp screen set by
            // @Config, a row whose balls wrapped onto several lines would fail this check.
            assertTrue(row.getHeight() < rows.getHeight() / 3);
            TextView ball = row.findViewById(R.id.o1).findViewById(R.id.tv_op_result);
            assertNotNull(ball.getBackground());
            // Balls o1 and o3 sharing one parent means they are laid out in the same container, on
            // one line.
            assertSame(row.findViewById(R.id.o1).getParent(), row.findViewById(R.id.o3).getParent());
        }
        // Row order is taken from the adapter; the name check on the next line confirms that index
        // 1 is the lottery whose ten balls are checked.
        View pk10 = rows.getChildAt(1);
        assertEquals("北京赛车", ((TextView) pk10.findViewById(R.id.tv_open_name)).getText().toString());
        // o10 must share o1's parent and must have text, so all ten balls of this lottery sit in
        // one line and are filled.
        assertSame(pk10.findViewById(R.id.o1).getParent(), pk10.findViewById(R.id.o10).getParent());
        assertTrue(((TextView) pk10.findViewById(R.id.o10).findViewById(R.id.tv_op_result)).getText().length() > 0);

        pk10.performClick();
        // The click only queues the intent; getNextStartedActivity removes it from the queue
        // without starting the activity.
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleLotLuckyActivity.class.getName(), history.getComponent().getClassName());
        // The tapped row's model is passed as a Serializable under LOT_DATA, and its lotteryId
        // must be 2.
        assertEquals(2, ((LotteryLuckyNumModel) history.getSerializableExtra("LOT_DATA")).lotteryId);
    }

    @Test
    public void historyLoadsTheNextPageAtItsEnd() throws Exception {
        // Fetches the latest draws straight from LotteryApi and opens the history of the fourth
        // entry (index 3), as a tap on the list would.
        LotteryLuckyNumModel latest = LotteryApi.getInstance().getLuckyNumbers().blockingFirst().data.get(3);
        Activity screen = Host.run(app, new Intent(app, SingleLotLuckyActivity.class).putExtra("LOT_DATA", latest));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // The first load gives 21 adapter items and the next gives 41, so each page adds 20.
        Host.until(() -> rows.getAdapter().getItemCount() == 21);
        // Scrolling far past the end brings the last item on screen, which is what makes the
        // screen request the next page.
        rows.scrollBy(0, 100000);
        Host.until(() -> rows.getAdapter().getItemCount() == 41);
        Set<String> issues = new HashSet<>();
        // Each position is scrolled into view first, because a RecyclerView only has holders for
        // rows on screen.
        for (int i = 0; i < 40; i++) {
            rows.scrollToPosition(i);
            int at = i;
            Host.until(() -> rows.findViewHolderForAdapterPosition(at) != null);
            issues.add(((TextView) rows.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.tv_open_issue)).getText().toString());
        }
        // Forty distinct issue numbers show that the second page brought new draws instead of
        // repeating the first.
        assertEquals(40, issues.size());
    }
}
