/*
 * Lists the user's bet orders in five tabs under a title that doubles as a lottery filter
 * dropdown. The selected lottery id starts from the "LotteryModelData" extra or -1, changes when
 * the dropdown selects an item, and is announced with a LotteryChangedEvent and exposed through
 * getSelectedLotteryId. The lottery list is shared through LotteryUtils.lotteries so it is fetched
 * once. The screen closes on a "cascadeFinish" StatusEvent and on two activity result codes.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.home.OrderRecordsFragment;
import com.ixnetro.lot.event.LotteryChangedEvent;
import com.ixnetro.lot.event.StatusEvent;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.view.OrderFilterDropdownView;
import com.ixnetro.match.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/wwc/orders")
public class OrderRecordsActivity extends BaseActivity {
    /**
     * Five titles, matched in order to the five fragments built in initTabs.
     */
    private static final String[] tabTitles = new String[]{
            "全部订单", "待开奖", "未中奖", "已中奖", "已撤单"};
    private TextView titleView;
    private OrderFilterDropdownView filterDropdown;
    private LinearLayout container;
    /**
     * Stays -1 when no lottery extra is passed and nothing has been picked.
     */
    private int selectedLotteryId = -1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_records;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        container = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_title);
        filterDropdown = findViewById(R.id.drop_down_view);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        if (getIntent() != null) {
            // Read before initTabs so the dropdown receives this id when its data is set.
            LotteryModel hotData = getIntent().getParcelableExtra("LotteryModelData");
            if (hotData != null) {
                titleView.setText(hotData.name);
                selectedLotteryId = hotData.lotteryId;
            }
        }

        initTabs();
    }

    private void initTabs() {
        ImageView arrowView = findViewById(R.id.iv_arrow);
        TabLayout tabs = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        // Tapping the title area opens or closes the dropdown, and the arrow image is handed over
        // so the dropdown can update it.
        container.setOnClickListener(v -> filterDropdown.toggle());
        filterDropdown.setArrowView(arrowView);
        // A pick updates the title and the stored id, then posts LotteryChangedEvent for any
        // subscribers.
        filterDropdown.setOnLotterySelectedListener(item -> {
            titleView.setText(item.name);
            selectedLotteryId = item.lotteryId;

            EventBus.getDefault().post(new LotteryChangedEvent(item));
        });

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Arguments -1, 1, 2, 3 and 10 follow the tab title order.
        fragments.add(OrderRecordsFragment.newInstance(-1));
        fragments.add(OrderRecordsFragment.newInstance(1));
        fragments.add(OrderRecordsFragment.newInstance(2));
        fragments.add(OrderRecordsFragment.newInstance(3));
        fragments.add(OrderRecordsFragment.newInstance(10));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);

        // The lottery list is cached in LotteryUtils.lotteries and fetched only when that is
        // null or empty.
        if (LotteryUtils.lotteries == null || LotteryUtils.lotteries.isEmpty()) {
            loadLotteries();
        } else {
            filterDropdown.setData(selectedLotteryId, LotteryUtils.lotteries);
        }
    }

    public int getSelectedLotteryId() {
        return selectedLotteryId;
    }

    private void loadLotteries() {
        LotteryApi.getInstance().getLotteries()
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<LotteryModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<LotteryModel> data) {
                        // Stores the list so later openings of this screen skip the request.
                        LotteryUtils.lotteries = data;
                        filterDropdown.setData(selectedLotteryId, data);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        // On failure the container is disabled so the empty dropdown cannot be
                        // opened.
                        container.setEnabled(false);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dispose();
                    }
                });
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onEvent(StatusEvent event) {
        // OrderDetailActivity posts this action before opening a chat room, so this list closes
        // too.
        if ("cascadeFinish".equals(event.action)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 0x23 re-targets the returned intent to BuyHallActivity, keeping its extras; 0x201
        // opens FootballBetActivity. In both cases this screen finishes.
        if (resultCode == 0x23) {
            data.setClass(this, BuyHallActivity.class);
            startActivity(data);
            finish();
        } else if (resultCode == 0x201) {
            startActivity(new Intent(this, FootballBetActivity.class));
            finish();
        }
    }
}
