/*
 * Shows a tabbed hall of lottery lists: a ViewPager with four LotteryListFragment pages, one for
 * every entry and three that each receive the entries of one type code. The presenter is asked to
 * load on resume, on becoming visible and on a RefreshEvent, and it is cancelled when the fragment
 * is hidden or its view is destroyed. Results come back through onLotteriesLoaded, which splits
 * them by type and pushes data to the pages. The currentTab, firstLoadDone and lastRefreshTime
 * fields decide which pages a given load updates.
 */
package com.ixnetro.lot.component.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.ixnetro.base.ui.MvpFragment;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.log.CountdownPresenter;
import com.ixnetro.lot.event.RefreshEvent;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.match.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;


import org.greenrobot.eventbus.Subscribe;

/**
 * 购彩大厅
 */

public class BuyHallFragment extends MvpFragment<CountdownPresenter> {
    /**
     * Titles are in pager order, so each index must match the fragments list built in initViews
     * and the currentTab cases in onLotteriesLoaded.
     */
    private static final String[] tabTitles = {"全部彩种", "高频彩", "低频彩", "竞技彩"};

    private LotteryListFragment allLotteryFragment;
    private LotteryListFragment highFreqFragment;
    private LotteryListFragment lowFreqFragment;
    private LotteryListFragment competitiveFragment;

    /**
     * These four lists are cleared and refilled on every applied load, so the same list objects
     * are passed to setData each time.
     */
    private List<LotteryModel> highFreqList = new ArrayList<>();
    private List<LotteryModel> lowFreqList = new ArrayList<>();
    private List<LotteryModel> competitiveList = new ArrayList<>();
    private List<LotteryModel> allList = new ArrayList<>();
    /**
     * Time in milliseconds of the last load that was applied; the starting 0 lets the first result
     * through the 950 ms check.
     */
    private long lastRefreshTime = 0;
    /**
     * Set by the page-change listener; onLotteriesLoaded uses it to choose which single page to
     * update.
     */
    private int currentTab = 0; //当前Tab
    /**
     * While false, the next applied load fills all three type pages whatever tab is shown;
     * updateFragments sets it back to false.
     */
    private boolean firstLoadDone = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy_hall;
    }

    @Override
    protected void initViews(View rootView) {
        LogFacade.logInfo("initView");
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        allLotteryFragment = new LotteryListFragment();
        highFreqFragment = new LotteryListFragment();
        lowFreqFragment = new LotteryListFragment();
        competitiveFragment = new LotteryListFragment();
        fragments.add(allLotteryFragment);
        fragments.add(highFreqFragment);
        fragments.add(lowFreqFragment);
        fragments.add(competitiveFragment);
        FragmentManager fm = getChildFragmentManager();
        // Child fragments the manager already holds, such as ones restored with saved state, are
        // removed so that only the four new pages stay attached.
        List<Fragment> ff = fm.getFragments();
        if (ff != null && !ff.isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : ff) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fm, fragments, tabTitles);
        // A limit of 3 keeps all four pages alive (the current one plus three offscreen), so calls
        // made to pages that are not on screen reach live fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        TitleBarView titleBarView = rootView.findViewById(R.id.title_bar);
        // Flips the title bar view's selected state and passes the new value to all four pages as
        // their selection mode.
        titleBarView.setOnRightTextClickListener(v -> {
            v.setSelected(!v.isSelected());
            allLotteryFragment.setSelectedMode(v.isSelected());
            highFreqFragment.setSelectedMode(v.isSelected());
            lowFreqFragment.setSelectedMode(v.isSelected());
            competitiveFragment.setSelectedMode(v.isSelected());
        });
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        toggleLoading(getString(R.string.loading_show));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when this fragment is the visible one; a hidden fragment starts loading from
        // setUserVisibleHint instead.
        if (getUserVisibleHint()) {
            presenter.loadLotteries();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetRefresh();
        presenter.cancelRequests();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists, so presenter calls are made only once
        // viewCreated is true.
        if (viewCreated) {
            if (isVisibleToUser) {
                presenter.loadLotteries();
            } else {
                presenter.cancelRequests();
            }
        }
    }

    /**
     * A failed load shows its error (1 network, 2 request) in place of every list.
     */
    public void showError(int errorType, String msg) {
        allLotteryFragment.showEmptyView(errorType, msg);
        highFreqFragment.showEmptyView(errorType, msg);
        lowFreqFragment.showEmptyView(errorType, msg);
        competitiveFragment.showEmptyView(errorType, msg);
    }

    /**
     * The same filter goes to all four pages, and clearing firstLoadDone makes the next load
     * refill every type page.
     */
    public void updateFragments(int cType, String type) {
        allLotteryFragment.updateFilter(cType, type);
        highFreqFragment.updateFilter(cType, type);
        lowFreqFragment.updateFilter(cType, type);
        competitiveFragment.updateFilter(cType, type);
        firstLoadDone = false;
    }

    public void onLotteriesLoaded(List<LotteryModel> lotteries) {
        // Results are ignored if they arrive within 950 ms of the last applied one, e.g. last
        // applied at 10000 ms and a result at 10500 ms gives 500 < 950, so it is dropped. A
        // dropped or hidden result does not move lastRefreshTime, because it is set only at the
        // end.
        if (System.currentTimeMillis() - lastRefreshTime < 950) {
            return;
        }
        resetRefresh();
        if (!viewCreated || !getUserVisibleHint()) {
            return;
        }
        allList.clear();
        highFreqList.clear();
        lowFreqList.clear();
        competitiveList.clear();
        allList.addAll(lotteries);
        for (LotteryModel model : lotteries) {
            // A missing type is written back to the model as "h", so it lands in the
            // high-frequency list; any other unknown code appears only in allList.
            if (TextUtils.isEmpty(model.type)) {
                model.type = "h";
            }
            switch (model.type) {
                case "h":
                    highFreqList.add(model);
                    break;
                case "l":
                    lowFreqList.add(model);
                    break;
                case "j":
                    competitiveList.add(model);
                    break;
                default:
                    break;
            }
        }
        LogFacade.logInfo("mFirstLoad=" + firstLoadDone);
        // After creation or a filter change, all three type pages get data so switching tabs shows
        // content; later loads update only the page on screen, e.g. on tab 2 only lowFreqFragment.
        // The all-lotteries page is filled only while tab 0 is shown.
        if (!firstLoadDone) {
            highFreqFragment.setData(highFreqList);
            lowFreqFragment.setData(lowFreqList);
            competitiveFragment.setData(competitiveList);
            firstLoadDone = true;
        }
        switch (currentTab) {
            case 0:
                allLotteryFragment.setData(allList);
                break;
            case 1:
                highFreqFragment.setData(highFreqList);
                break;
            case 2:
                lowFreqFragment.setData(lowFreqList);
                break;
            case 3:
                competitiveFragment.setData(competitiveList);
                break;
            default:
                break;
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return true;
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        presenter.loadLotteries();
    }

    public void refresh() {
        resetRefresh();
        allLotteryFragment.refresh();
        highFreqFragment.refresh();
        lowFreqFragment.refresh();
        competitiveFragment.refresh();
    }
}
