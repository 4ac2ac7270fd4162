/*
 * Shows matches that are not finished, grouped under pinned date headers, and keeps the list
 * current by polling while the fragment is on screen. Polling starts from a swipe refresh, from
 * becoming visible, or from a tap on the empty view. Each tick calls loadMatches, whose result
 * either fills the adapter through showMatches or sets an empty view through showEmpty. The
 * Disposable in pollSubscription is shared by startPolling, setUserVisibleHint and onPause, so at
 * most one poll runs and it stops when the fragment is hidden or paused.
 */
package com.ixnetro.match.ui.instantscore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.match.R;
import com.ixnetro.match.model.MatchInstantScoreList;
import com.ixnetro.match.model.MatchResultModel;
import com.ixnetro.match.model.PinnedHeaderEntity;
import com.ixnetro.match.net.MatchApi2;
import com.ixnetro.match.ui.adapter.FootballInstantScoreAdapter;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class InstantScoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private FootballInstantScoreAdapter adapter;
    private SwipeRefreshLayout refreshLayout;


    private int lotteryId;


    /**
     * Passes lotteryId through the arguments Bundle so it survives fragment recreation; initViews
     * reads it back.
     */
    public static InstantScoreFragment newInstance(int lotteryId) {

        Bundle args = new Bundle();

        args.putInt("key_lottery_id", lotteryId);

        InstantScoreFragment fragment = new InstantScoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_list;
    }

    @Override
    protected void initViews(View rootView) {

        // Requires the arguments set by newInstance.
        lotteryId = getArguments().getInt("key_lottery_id");

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
        // The spinner shows from the start and is cleared when loadMatches gets a response or
        // skips the request.
        refreshLayout.setRefreshing(true);


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with no data; content arrives later through setData or setEmptyView.
        adapter = new FootballInstantScoreAdapter(null);

        // keeps the date headers (item type 1) pinned while scrolling
        RecyclerView.ItemDecoration sectionItemDecoration =
                new PinnedHeaderItemDecoration.Builder(1).create();
        recyclerView.addItemDecoration(sectionItemDecoration);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onRefresh() {
        // Each refresh restarts polling, so a swipe brings a fetch after 400 ms and resets the
        // 10-second cycle.
        startPolling();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A visible tab with a created view starts polling; any other call, including one that
        // reports visible before the view exists, stops a running poll.
        if (isVisibleToUser && viewCreated) {
            onRefresh();
        } else if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling when the fragment pauses; nothing here restarts it.
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
        }
    }

    /**
     * Holds the current poll; it is null until the first startPolling, and a stopped poll is
     * disposed rather than cleared.
     */
    private Disposable pollSubscription;

    private void startPolling() {
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
        }
        // First tick after 400 ms, then one every 10000 ms; ticks are moved to the main thread so
        // loadMatches can touch views, and errors are only printed.
        pollSubscription = Observable.interval(400L, 10000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> loadMatches(), Throwable::printStackTrace);
    }

    private void loadMatches() {
        // Only lotteryId 100001 is requested; for any other id the call just stops the refresh
        // spinner and leaves the list as is.
        if (lotteryId == 100001) {
            MatchApi2.getInstance().getInstantScore(this, new BaseObserver<List<MatchInstantScoreList>>() {
                @Override
                protected void onSuccess(long version, List<MatchInstantScoreList> data) {
                    refreshLayout.setRefreshing(false);
                    if (data == null || data.isEmpty()) {
                        showEmpty(0, getString(R.string.request_no_data));
                    } else {
                        showMatches(version, data);
                    }
                }

                @Override
                protected void onFailure(int errorCode, String msg) {
                    refreshLayout.setRefreshing(false);
                    // Error code 10000 selects reason 1; every other failure uses reason 2.
                    showEmpty(errorCode == 10000 ? 1 : 2, msg);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a fresh empty view on each call and hands it to the adapter. Reasons 1 and 2 use
     * fixed images and messages, with reason 2 preferring msg when it is not empty, and any other
     * reason shows msg with the no-data image.
     */
    private void showEmpty(int reason, String msg) {
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null);
        ImageView imageView = emptyView.findViewById(R.id.iv_empty_view);
        TextView textView = emptyView.findViewById(R.id.tv_error_msg);

        switch (reason) {
            case 1:
                imageView.setImageResource(R.drawable.ic_empty_network_error);
                textView.setText("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u5237\u65b0\u8bd5\u8bd5~");
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_empty_request_failed);
                textView.setText(TextUtils.isEmpty(msg) ? "\u8bf7\u6c42\u51fa\u9519\uff0c\u70b9\u51fb\u5237\u65b0\u8bd5\u8bd5~" : msg);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_empty_without_data);
                textView.setText(msg);
                break;
        }
        // Tapping the empty view restarts polling, which gives the user a retry.
        emptyView.setOnClickListener(v -> onRefresh());
        adapter.setEmptyView(emptyView);
    }


    /**
     * Flattens the date groups into one list: each group adds a type 1 header with its date, then
     * a type 2 row for each match whose status is not "finished". A date with three matches, one
     * finished, yields one header and two rows, and a date whose matches are all finished still
     * keeps its header.
     */
    private void showMatches(long version, List<MatchInstantScoreList> data) {

        List<PinnedHeaderEntity<MatchResultModel>> info = new ArrayList<>();
        for (MatchInstantScoreList d : data) {
            info.add(new PinnedHeaderEntity<>(null, 1, d.date));
            if (d.data != null && !d.data.isEmpty()) {
                for (MatchResultModel match : d.data) {
                    if (!"finished".equals(match.getStatus())) {
                        info.add(new PinnedHeaderEntity<>(match, 2, d.date));
                    }
                }
            }
        }
        // The version from the response is passed to the adapter along with the rows.
        adapter.setData(version, info);

    }
}
