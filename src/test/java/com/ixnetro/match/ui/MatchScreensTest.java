/*
 * Robolectric tests that run the real match screens against a local StubServer: the live score
 * list, placing an order through PurchaseActivity and on to its detail screen, and the bet slip
 * totals. One server serves the whole class, and before each test SpUtils is initialised and Host
 * is pointed at that server's url. Network results reach the screens through the main looper, so
 * each wait below sleeps briefly, idles the looper and checks again until a time limit runs out.
 * MatchSelectionStore is a process-wide singleton, so the slip test clears it before filling it.
 */
package com.ixnetro.match.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import java.util.Collections;
import com.ixnetro.match.ui.activity.PurchaseActivity;
import com.ixnetro.match.ui.activity.MatchOrderDetailActivity;
import com.ixnetro.match.model.PassMode;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.model.UserModel;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.match.R;
import com.ixnetro.match.bet.MatchSelectionStore;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.MatchBetType;
import com.ixnetro.match.model.OddsItem;
import com.ixnetro.match.model.OddsOption;
import com.ixnetro.match.ui.activity.MatchBetDetailActivity;
import com.ixnetro.lot.component.ui.activity.FootballLotteryActivity;
import com.ixnetro.lot.start.Host;
import com.ixnetro.stubserver.StubServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {
    /**
     * Static, so every test and every activity they build talks to the same server, along with any
     * orders or balance it holds.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the class.
        server = new StubServer().start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every activity a test builds starts with SpUtils ready and
        // Host aimed at the server's url.
        SpUtils.init(app);
        Host.pointAt(app, server.url());
    }

    @Test
    public void liveScoresShowTheMatchesNotFinishedUnderTheirDates() throws Exception {
        // Opened as the football betting screen's 开奖 opens it; the scores load with no pull-down.
        ActivityController<FootballLotteryActivity> controller = Robolectric.buildActivity(FootballLotteryActivity.class,
                new Intent().putExtra("key_lottery_id", 100001)).setup();
        // The list only gets rows after the data arrives and a layout pass runs, which is why the
        // loop below does both on each turn.
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // This loop runs at most 300 times with a 20 ms sleep, about 6 s. It stops as soon as a
        // "VS" row or any text holding ":" shows up. Each turn idles the main looper so that
        // posted results are applied, then measures and lays out the list at 1080×4000 so rows are
        // bound and their texts can be gathered.
        for (int i = 0; i < 300 && !texts.contains("VS") && texts.stream().noneMatch(t -> t.contains(":")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            texts = texts(list);
        }
        // An 8-digit text is taken as a date heading, and the next assertion needs either a "VS"
        // row or a score like "2:1" under it.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d{8}")));
        assertTrue(texts.toString(), texts.contains("VS") || texts.stream().anyMatch(t -> t.matches("\\d+:\\d+")));
        // Pausing stops the polling.
        controller.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth-first and collects the text of every TextView in child order. A
     * TextView is checked before ViewGroup, and any other view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }


    /**
     * Each odds value becomes a bet type 0 option, keyed "3", "1" and "0" in that order. More than
     * three values would run past the keys array.
     */
    private static MatchBetItem match(String key, double... picked) {
        List<OddsItem> odds = new ArrayList<>();
        String[] keys = {"3", "1", "0"};
        for (int i = 0; i < picked.length; i++) {
            // The first value picked is the one under key "3", which is why in the slip test M2's
            // single pick is the first child of its odds row.
            odds.add(new OddsItem(new OddsOption(0, 0, 8, keys[i], keys[i]), picked[i]));
        }
        MatchBetItem item = new MatchBetItem(key, "主" + key, "客" + key, odds);
        for (OddsItem o : odds) {
            o.isSelect = true;
            item.getSelectedOdds().add(o);
        }
        return item;
    }

    @Test
    public void confirmingABetPlacesItAndOpensItsOrder() throws Exception {
        // The session and login are set up by calling the server directly over OkHttp rather than
        // through the app screens.
        OkHttpClient http = new OkHttpClient();
        Gson gson = new Gson();
        // The session id comes from data.sessionid and is sent as the sessionid header on every
        // later call.
        JsonObject session = post(http, null, "passport/distribute_sessionid.do", "{}");
        String sid = session.getAsJsonObject("data").get("sessionid").getAsString();
        JsonObject login = post(http, sid, "passport/login.do", "{\"username\":\"demo01\",\"password\":\"123456\"}");
        // Giving AccountProvider the same session id and the logged-in user means the purchase
        // screen sends its order as this user.
        AccountProvider.getInstance().setSessionId(sid);
        AccountProvider.getInstance().setUserInfo(gson.fromJson(login.get("data"), UserModel.class));
        ARouter.init(RuntimeEnvironment.getApplication());
        // The first match the server lists supplies the key, so the order refers to a match the
        // server knows.
        String key = post(http, sid, "front/football/match.do", "{}").getAsJsonArray("data").get(0)
                .getAsJsonObject().get("key").getAsString();

        ArrayList<MatchBetItem> matches = new ArrayList<>();
        matches.add(match(key, 2.05));
        // One 1串1 bet at multiple 1 costs 2, which matches the 2 per bet used by the slip test.
        // The screen is handed these totals as extras and does not work them out itself.
        Intent intent = new Intent().putExtra("key_lottery_id", 100001).putExtra("bet_multiple", 1)
                .putExtra("bet_count", 1).putExtra("total_money", 2).putExtra("bet_type", "胜平负")
                .putExtra("pass_mode", new ArrayList<>(Collections.singletonList(PassMode.MODE_1C1)))
                .putExtra("selected_matches", matches);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        assertEquals("竞彩足球", ((TextView) purchase.findViewById(R.id.tv_match_kind)).getText().toString());
        // The bet line is built from bet_count, bet_multiple and the pass mode.
        assertEquals("1注1倍 1串1", ((TextView) purchase.findViewById(R.id.tv_bet_info)).getText().toString());
        purchase.findViewById(R.id.btn_confirm).performClick();
        Intent next = null;
        // Waits up to 250 × 20 ms, about 5 s, for the confirm request to finish and for the
        // purchase screen to start the next activity.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(purchase).getNextStartedActivity();
        }
        assertEquals(MatchOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // Once it has opened the order detail, the purchase screen is expected to finish itself.
        assertTrue(purchase.isFinishing());

        // The detail screen is built from the exact intent the purchase screen started, so it gets
        // the order_id extra that is checked below.
        MatchOrderDetailActivity detail = Robolectric.buildActivity(MatchOrderDetailActivity.class, next).setup().get();
        TextView orderId = detail.findViewById(R.id.tv_order_id);
        // The order id only fills in after the detail request returns, so the test waits until the
        // field is no longer empty.
        for (int i = 0; i < 250 && orderId.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(next.getStringExtra("order_id"), orderId.getText().toString());
        assertEquals("1注 1_1", ((TextView) detail.findViewById(R.id.tv_bet_info)).getText().toString());
        assertEquals("投注 ￥2.00", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
        JsonObject user = post(http, sid, "passport/check_status.do", "{}").getAsJsonObject("data");
        // The check reads the balance back from the server, and 998 is what is expected to remain
        // after the 2-yuan stake.
        assertEquals(998.0, user.get("balance").getAsDouble(), 1e-9);
    }

    /**
     * Sends json as an application/json POST to the server path and adds the sessionid header only
     * when sid is not null. The whole body is parsed as one JSON object, and try-with-resources
     * closes the response.
     */
    private JsonObject post(OkHttpClient http, String sid, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (sid != null) {
            request.header("sessionid", sid);
        }
        try (Response response = http.newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void betSlipTotalsFollowTheMatchesOnIt() throws Exception {
        // The singleton may still hold matches from earlier tests, so the store is emptied first
        // to make the totals depend only on M1, M2 and M3.
        MatchSelectionStore.INSTANCE.getMatches().clear();
        for (MatchBetItem item : new MatchBetItem[]{match("M1", 2.0, 3.0), match("M2", 1.5), match("M3", 1.8)}) {
            MatchSelectionStore.INSTANCE.putMatch(item.key, item);
        }
        Intent intent = new Intent().putExtra("key_lottery_id", 100001).putExtra("bet_type", MatchBetType.FB_SPF);
        MatchBetDetailActivity activity = Robolectric.buildActivity(MatchBetDetailActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.tv_total_count);
        TextView money = activity.findViewById(R.id.tv_total_money);
        TextView bonus = activity.findViewById(R.id.tv_theoretical_bonus);

        // 2串1 over three matches, the first with two picks: 2 + 2 + 1 bets of 2 yuan.
        await(count, "共5注");
        // Five bets at 2 each give 10. The expected text starts with a space because that is
        // exactly what the view shows.
        assertEquals(" 合计10元", money.getText().toString());
        // The pair products are M1×M2 3.0/4.5, M1×M3 3.6/5.4 and M2×M3 2.7. The low end is 2.7 × 2
        // = 5.40. The high end takes M1's 3.0 pick across all three pairs: (4.5 + 5.4 + 2.7) × 2 =
        // 25.20.
        assertEquals("5.40-25.20元", bonus.getText().toString());
        assertEquals("2串1", ((TextView) activity.findViewById(R.id.tv_bet_type)).getText().toString());

        // The rows only exist after a layout pass, so the list is laid out before the test clicks
        // inside them.
        RecyclerView list = activity.findViewById(R.id.match_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Taking M2's only pick off drops M2 from the slip; picking it again brings it back.
        View m2Win = ((ViewGroup) list.getChildAt(1).findViewById(R.id.ll_odds)).getChildAt(0);
        m2Win.performClick();
        // With M2 off the slip only M1 and M3 remain, and 2串1 gives 2 × 1 = 2 bets.
        await(count, "共2注");
        assertEquals(2, MatchSelectionStore.INSTANCE.getMatches().size());
        m2Win.performClick();
        await(count, "共5注");
        // The close button on row 0 removes M1, which leaves M2 × M3 = 1 bet and two matches in
        // the store.
        list.getChildAt(0).findViewById(R.id.iv_close).performClick();
        await(count, "共1注");
        assertEquals(2, MatchSelectionStore.INSTANCE.getMatches().size());
    }

    /**
     * Polls up to 250 × 20 ms, about 5 s, idling the main looper each time. The last assertEquals
     * reports the text the view actually shows when it never matches.
     */
    private static void await(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }
}
