/*
 * A dropdown panel that shows the available lotteries in a three-column grid and lets the user
 * switch between them. init builds the panel and calls loadLotteries at once. The list is fetched
 * through LotteryApi, kept in the lotteries field and in LotteryUtils.lotteries, and reused by
 * later loads. togglePanel shows only the loading area during a fetch, and afterwards either the
 * grid or a retry area with a message. Tapping a lottery closes the panel, flags that item as
 * showing and posts it on the EventBus. currentLotteryId decides which fetched item is flagged.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.SingleLotAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.event.TaggedEvent;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.match.widget.DropdownView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SwitchLotsDropdownView extends DropdownView {
    /**
     * Empty until a fetch succeeds; once it is non-empty, loadLotteries skips the network request.
     */
    private List<LotteryModel> lotteries = new ArrayList<>();
    private SingleLotAdapter lotAdapter;
    /**
     * Assigned only when loadLotteries starts a request, and read by the request callbacks.
     */
    private View lotteryPanel;//切换彩种下拉菜单显示时的UI
    private ProgressBar loadingBar;
    /**
     * 当前彩种ID
     */
    private int currentLotteryId;

    public SwitchLotsDropdownView(Context context) {
        super(context);
    }

    public SwitchLotsDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchLotsDropdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@NonNull final Context context) {
        super.init(context);
        // The panel matches the container's width and wraps its height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        View lotteryPanel = LayoutInflater.from(getContext()).inflate(R.layout.layout_lotteries, null);
        RecyclerView recyclerView = (RecyclerView) lotteryPanel.findViewById(R.id.rcv_lottery);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        lotteryPanel.findViewById(R.id.imv_hand_close).setOnClickListener(v -> dismiss());
        // The adapter starts with no items; they arrive through setNewData after a successful
        // fetch or a cached reload.
        lotAdapter = new SingleLotAdapter(null);
        recyclerView.setAdapter(lotAdapter);
        containerLayout.addView(lotteryPanel, params);

        lotAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the tapped item gets isShowing set here; other items keep their flag until
                // setCurLotteryId, setLotteryId or a new fetch recomputes them.
                dismiss();
                LotteryModel item = (LotteryModel) adapter.getItem(position);
                if (item != null) {
                    // No tag is set on this event, unlike the "dismissLoading" events posted after
                    // a fetch.
                    TaggedEvent itemTaggedEvent = new TaggedEvent<>();
                    itemTaggedEvent.data = item;
                    item.isShowing = true;
                    EventBus.getDefault().post(itemTaggedEvent);
                }
            }
        });
        //重新加载彩种
        lotteryPanel.findViewById(R.id.btn_switch_reload).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Retry goes through loadLotteries, so it requests again only while nothing is
                // cached.
                loadLotteries(lotteryPanel);
            }
        });
        loadLotteries(lotteryPanel);
    }

    /**
     * 加载彩种列表
     */
    private void loadLotteries(View lotteryPanel) {
        //如果已经获取到数据，则不再重新请求
        if (lotteries != null && lotteries.size() > 0) {
            // Cached data is pushed back into the adapter without changing which panel areas are
            // visible.
            lotAdapter.setNewData(lotteries);
            return;
        }
        this.lotteryPanel = lotteryPanel;
        loadingBar = (ProgressBar) this.lotteryPanel.findViewById(R.id.pb_switch_loading);
        loadingBar.setVisibility(View.VISIBLE);
        // 显示loading
        togglePanel(this.lotteryPanel, false, true, false);
        // The request is bound through bindLifecycle of the hosting activity, so the view's
        // context must be a BaseAbUIActivity or the cast throws ClassCastException.
        LotteryApi.getInstance().getLotteries()
                .compose(RxSchedulers.ioMain())
                .compose(((BaseAbUIActivity) getContext()).bindLifecycle())
                .subscribe(new BaseObserver<List<LotteryModel>>() {
                    @Override
                    protected void onSuccess(long timestamp, List<LotteryModel> t) {
                        // The shared LotteryUtils.lotteries is overwritten with the result even
                        // when it is null or empty.
                        LotteryUtils.lotteries = t;
                        loadingBar.setVisibility(View.GONE);
                        lotteries = t;
                        // Only a null or empty result shows the retry panel.
                        if (lotteries == null || lotteries.isEmpty()) {
                            // 显示重试
                            togglePanel(SwitchLotsDropdownView.this.lotteryPanel, false, false, true);
                            TextView noticeView = (TextView) SwitchLotsDropdownView.this.lotteryPanel.findViewById(R.id.tv_switch_showflag);
                            noticeView.setText("无彩种切换");
                        } else {
                            // 显示panel
                            togglePanel(SwitchLotsDropdownView.this.lotteryPanel, true, false, false);
                            // Example: with currentLotteryId 5, only the entry whose lotteryId is
                            // 5 gets isShowing true; if no entry matches, none is flagged.
                            for (LotteryModel model : t) {
                                model.isShowing = model.lotteryId == currentLotteryId;
                            }
                            setNewData(t);
                            //更新去掉loading界面
                            TaggedEvent tagged = new TaggedEvent<>();
                            tagged.tag = "dismissLoading";
                            // On success, the first fetched lottery travels with the
                            // "dismissLoading" event.
                            tagged.data = lotteries.get(0);
                            EventBus.getDefault().post(tagged);
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        loadingBar.setVisibility(View.GONE);
                        ToastUtils.showToast(getContext(), errorMsg);
                        // 显示重试
                        togglePanel(SwitchLotsDropdownView.this.lotteryPanel, false, false, true);
                        TextView noticeView = (TextView) SwitchLotsDropdownView.this.lotteryPanel.findViewById(R.id.tv_switch_showflag);
                        noticeView.setText("加载数据错误!");
                        //更新去掉loading界面

                        TaggedEvent tagged = new TaggedEvent<>();
                        // On failure, this event carries no data, and lotteries is left unchanged,
                        // so a retry after a first failure requests again.
                        tagged.tag = "dismissLoading";
                        EventBus.getDefault().post(tagged);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dispose();
                    }
                });
    }

    /**
     * 显示哪些panel
     *
     * @param lotteryPanel    彩种切换板块
     * @param lotteryPanelVis 彩种切换板块是否可见
     * @param noticePanelVis  加载网络panel是否可见
     * @param retryPanelVis   重新加载事件板块是否可见
     */
    private void togglePanel(View lotteryPanel, boolean lotteryPanelVis, boolean noticePanelVis, boolean retryPanelVis) {
        // The close icon follows the grid's visibility, so it is hidden while loading or while the
        // retry area shows.
        lotteryPanel.findViewById(R.id.rcv_lottery).setVisibility(lotteryPanelVis ? View.VISIBLE : View.GONE);
        lotteryPanel.findViewById(R.id.imv_hand_close).setVisibility(lotteryPanelVis ? View.VISIBLE : View.GONE);
        lotteryPanel.findViewById(R.id.ll_switch_loading).setVisibility(noticePanelVis ? View.VISIBLE : View.GONE);
        lotteryPanel.findViewById(R.id.ll_retry_switch).setVisibility(retryPanelVis ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the id and, once lotteries are loaded, re-flags each item so only the matching one
     * shows, then refreshes the adapter; before loading, the id is applied when the fetch
     * succeeds.
     */
    public void setCurLotteryId(int curLotteryId) {
        this.currentLotteryId = curLotteryId;
        if (lotteries == null || lotteries.size() == 0) {
            return;
        }
        for (LotteryModel model : lotteries) {
            model.isShowing = model.lotteryId == curLotteryId;
        }
        setNewData(lotteries);
    }

    /**
     * Flags items the same way as setCurLotteryId but does not push the list to the adapter, so
     * the grid shows the change only after a later refresh.
     */
    public void setLotteryId(int mLotteryId) {
        currentLotteryId = mLotteryId;
        if (lotteries == null || lotteries.size() == 0) {
            return;
        }
        for (LotteryModel model : lotteries) {
            model.isShowing = model.lotteryId == mLotteryId;
        }
    }

    private void setNewData(List<LotteryModel> t) {
        lotAdapter.setNewData(t);
    }
}
