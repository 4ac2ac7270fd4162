/*
 * Shows long-dragon betting pages as tabs. loadSeries asks LotteryApi for dragon types filtered by
 * the FLAG_TAG intent extra, keeps the series that have both a title and a type, and builds one
 * LongDragonFragment per series in a ViewPager tied to a SlidingTabLayout. A shared price field
 * feeds quick bets to the fragment of the current tab. The series and fragments lists must keep
 * the same length and order, because the adapter counts from one list and returns items from the
 * other.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.chatinput.utils.KeyboardUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.home.LongDragonFragment;
import com.ixnetro.lot.model.LotterySeriesMediaModel;
import com.ixnetro.lot.model.LotterySeriesModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.DialogQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LongDragonActivity extends BaseActivity implements OnTabSelectListener {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private RelativeLayout loadingContainer;
    private LinearLayout preloadingContainer, noDataContainer;
    private EditText priceInput;
    private String flagTag;
    /**
     * Index-aligned with series; setupPager refills it from that same list on each successful
     * load.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<LotterySeriesModel> series = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chl;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Makes the window fill the screen, and ADJUST_PAN pans it rather than resizing it when
        // the keyboard opens for the price field.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            // A missing extra leaves flagTag null, which loadSeries sends as an empty flag.
            flagTag = getIntent().getStringExtra("FLAG_TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        loadSeries();
    }

    @Override
    public void onTabSelect(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {
    }

    protected void initViews() {
        tabLayout = findViewById(R.id.stl_chl_nav);
        viewPager = findViewById(R.id.chl_container);
        loadingContainer = findViewById(R.id.container_chl_loading);
        preloadingContainer = findViewById(R.id.container_chl_preloading);
        noDataContainer = findViewById(R.id.container_chl_nodata);
        findViewById(R.id.imv_chl_close).setOnClickListener(v -> onBackPressed());
        String proiz = SpUtils.getString("key_new_prize",
                "0");
        priceInput = findViewById(R.id.et_chl_price);
        if (!TextUtils.isEmpty(proiz) && !"0".equals(proiz)) {
            // The stored prize is divided by 100 with integer division before display: "500" shows
            // as 5 and "250" as 2, while the default "0" or an empty value leaves the field blank.
            priceInput.setText(String.valueOf(Integer.valueOf(proiz) / 100));
        }
        findViewById(R.id.tv_chl_load).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Retry path that reloads the series from scratch, for example after a failed
                // load.
                loadSeries();
            }
        });
        findViewById(R.id.tv_quickchl_bet).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String value = priceInput.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.show("请输入投注金额");
                } else {
                    KeyboardUtil.hideKeyboard(priceInput);
                    int price = Integer.valueOf(value);
                    // Only positive whole amounts go on; the bounds check below skips the bet when
                    // no fragment exists for the tab, as before the first successful load.
                    if (price <= 0) {
                        ToastUtils.show("投注金额不能为0");
                    } else {
                        int tab = tabLayout.getCurrentTab();
                        if (tab >= 0 && tab < fragments.size()) {
                            ((LongDragonFragment) fragments.get(tab)).placeBet(price);
                        }
                    }
                }
            }
        });
    }

    private void loadSeries() {
        // Each attempt first shows the loading and preloading views and hides the no-data view, so
        // a retry resets the screen left by a failure.
        loadingContainer.setVisibility(View.VISIBLE);
        preloadingContainer.setVisibility(View.VISIBLE);
        noDataContainer.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("flag", TextUtils.isEmpty(flagTag) ? "" : flagTag);
        LotteryApi.getInstance().getDragonTypes(params)
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<LotterySeriesMediaModel>() {
                    @Override
                    protected void onSuccess(long systemTime, LotterySeriesMediaModel model) {
                        loadingContainer.setVisibility(View.GONE);
                        // When the response has no series list, the loading view is hidden but the
                        // pager keeps whatever it showed before.
                        if (model != null && model.series != null) {
                            series.clear();
                            for (LotterySeriesModel item : model.series) {
                                // Entries without a title or a type are dropped before any tab or
                                // fragment is built.
                                if (!TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.type)) {
                                    series.add(item);
                                }
                            }
                            setupPager(series, model.index);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        // On failure the loading container stays visible but swaps its preloading
                        // view for the no-data view.
                        loadingContainer.setVisibility(View.VISIBLE);
                        preloadingContainer.setVisibility(View.GONE);
                        noDataContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (KeyboardUtil.isSoftInputShown(priceInput)) {
            KeyboardUtil.hideKeyboard(priceInput);
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialogQueue.getInstance().showDialog(null);
    }

    private void setupPager(List<LotterySeriesModel> series, int index) {
        fragments.clear();
        for (LotterySeriesModel item : series) {
            fragments.add(LongDragonFragment.newInstance(item.type));
        }
        // A new adapter is set on every load; setViewPager then builds the tabs from its page
        // titles, and setCurrentTab selects the index the server returned.
        viewPager.setAdapter(new SeriesPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(index);
    }

    private final class SeriesPagerAdapter extends FragmentPagerAdapter {
        private SeriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Counts from series while getItem reads fragments; this works only because setupPager
            // builds exactly one fragment per series entry in the same order.
            return series.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return series.get(position).title;
        }
    }
}
