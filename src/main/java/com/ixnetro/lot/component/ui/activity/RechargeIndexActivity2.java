/*
 * Shows the recharge home screen: a header with the cached account name, avatar and balance, and a
 * list of payment channels loaded from the server. onCreate inflates the layout, initViews wires
 * the title bar, pull-to-refresh and header, and setupList builds the adapter and starts the first
 * channel request behind a loading dialog. requestPayWays is the one loader used by the first
 * load, swipe refresh and taps on the empty view, and it sends users who are not logged in to the
 * login screen instead. Tapping the refresh icon spins it and reloads the current user to update
 * the balance and name.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.RechargeAdatper;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.model.PayWayModel2;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值首页
 */
@Route(path = "/wwc/recharge")
public class RechargeIndexActivity2 extends BaseAbUIActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RechargeAdatper adapter;
    private List<PayWayModel2> payWays;
    private ImageView avatarView;
    private ImageView refreshView;
    private TextView nameView;
    private TextView countView;
    /**
     * Grows by 360 on each refresh tap, so animating to its negative always gives one more full
     * counterclockwise turn; without the running total a second tap would animate to the same
     * angle and nothing would move.
     */
    private float rotationAngle = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_index2);
        // Runs after setContentView because every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        // The right title text opens the recharge record list, RecordRechargeActivity.
        titleBarView.setRightText("充值明细");
        titleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RechargeIndexActivity2.this, RecordRechargeActivity.class));
            }
        });
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
        avatarView = findViewById(R.id.iv_tavatar);
        refreshView = findViewById(R.id.iv_refresh);
        nameView = findViewById(R.id.tv_name);
        countView = findViewById(R.id.tv_count);
        // Name and avatar come from the cached user, and the balance shown here is the cached
        // value until refreshBalance replaces it.
        nameView.setText(AccountProvider.getInstance().getUser().account);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
        Glide.with(this).load(AccountProvider.getInstance().getUser().headImg).apply(options).into(avatarView);
        // Appending "" turns the cached balance into the text that showBalance formats.
        showBalance(AccountProvider.getInstance().getBalance() + "");
        setupList();
    }

    /**
     * Builds "余额:  " + balance + "元" and colors only the balance part red; for "12.50" the prefix
     * is 5 characters long, so the span covers indexes 5 to 10.
     */
    private void showBalance(String balance) {
        final String YE = "余额:  ";
        SpannableStringBuilder styleBuilder = new SpannableStringBuilder();
        styleBuilder.append(YE);
        styleBuilder.append(balance);
        styleBuilder.append("元");
        // SPAN_INCLUSIVE_INCLUSIVE means text inserted at either edge of the balance would also be
        // red.
        styleBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)), YE.length(),
                YE.length() + balance.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countView.setText(styleBuilder);
    }

    private void setupList() {
        // The adapter starts on this empty list; onSuccess later swaps both this field and the
        // adapter data, so the click handler always indexes the list that is on screen.
        payWays = new ArrayList<>();
        adapter = new RechargeAdatper(payWays);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A channel whose payways is null or empty counts as under maintenance and only
                // shows a toast.
                if (payWays.get(position).payways == null || payWays.get(position).payways.size() <= 0) {
                    ToastUtils.showToast(RechargeIndexActivity2.this, "当前通道维护中...");
                } else {
                    Intent intent = new Intent(RechargeIndexActivity2.this, RechargeDetailActivity.class);
                    // The cast needs PayWayModel2 to implement Serializable, otherwise it throws
                    // ClassCastException at runtime.
                    intent.putExtra("model", (Serializable) payWays.get(position));
                    startActivity(intent);
                }
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshBalance();
            }
        });
        // Each branch of requestPayWays dismisses this dialog, including the not-logged-in branch.
        showLoadingDialog(getString(R.string.loading_show), true, false);
        requestPayWays();
    }

    /**
     * 获取充值渠道列表
     */
    private void requestPayWays() {
        // When not logged in, the dialog and the swipe spinner are cleared first so neither stays
        // on screen, then the login screen opens; the list is left as it was.
        if (!isUserLoggedIn()) {
            dismissLoadingDialog();
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            ToastUtils.showToast(this, R.string.login_please);
            startActivity(new Intent(this, LoginActivity2.class));

        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", AccountProvider.getInstance().getUserId());
            params.put("platform", "ANDROID");
            // getVersionName returns "" if the package lookup fails, and that empty value is sent
            // as is.
            params.put("version", getVersionName());
            LotteryApi.getInstance().loadPayWays2(this, params, new BaseObserver<List<PayWayModel2>>() {
                @Override
                protected void onSuccess(long systemTime, List<PayWayModel2> payWayModel2s) {
                    dismissLoadingDialog();
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Only a null result shows the no-data view (type 0); an empty but non-null
                    // list goes to setNewData like any other.
                    if (payWayModel2s == null) {
                        showEmptyView(0, getString(R.string.request_no_data));
                    } else {
                        // The field is reassigned so the click handler reads the same list
                        // instance the adapter now holds.
                        payWays = payWayModel2s;
                        adapter.setNewData(payWays);
                    }
                }

                @Override
                protected void onFailure(int code, String message) {
                    dismissLoadingDialog();
                    if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Code 10000 picks the network-error view (type 1); every other failure picks
                    // the request-error view (type 2) with the server message.
                    showEmptyView(code == 10000 ? 1 : 2, message);
                }
            });
        }
    }

    /**
     * 刷新用户余额
     * other : 刷新用户信息
     */
    private void refreshBalance() {
        //开始旋转动画
        rotationAngle += 360;
        // The icon spins for 1000 ms whether or not the request finishes in that time.
        refreshView.animate().rotation(-rotationAngle).setDuration(1000).start();
        LotteryApi.getInstance().getCurrentUser().compose(RxSchedulers.ioMain()).compose(bindToLifecycle()).
                subscribe(new BaseObserver<UserModel>(null) {
                    @Override
                    protected void onSuccess(long systemTime, UserModel userModel) {
                        // 取两位小数
                        userModel.balance = BigDecimal.valueOf(userModel.balance).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                        // The balance is cut to two decimals, not rounded (12.349 becomes 12.34),
                        // before it is cached and shown.
                        AccountProvider.getInstance().setBalance(userModel.balance);
                        nameView.setText(userModel.account);
                        // The double is turned into text directly, so 12.30 is shown as "12.3".
                        showBalance(userModel.balance + "");
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        //更新失败
                        ToastUtils.showToast(RechargeIndexActivity2.this, message);
                    }
                });
    }

    /**
     * 获取APP版本号
     *
     * @return 版本名，获取失败时为空字符串
     */
    private String getVersionName() {
        // Stays empty when the package lookup throws NameNotFoundException.
        String versionName = "";
        //定义要用到的PackageInfo，让它管理版本信息
        PackageInfo packageInfo;
        //获取包的管理者
        PackageManager packageManager = getPackageManager();
        try {
            //获取指定包名的版本信息，0代表获取基本信息
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            //在VersionName中放入版本信息
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 产生空数据提示view
     * type: 1 网络异常，2 请求出错，其他为无数据
     */
    private void showEmptyView(int type, String msg) {
        // Inflates a new view on every call, and setEmptyView replaces the previous one.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        ImageView emptyImge = emptyView.findViewById(R.id.iv_empty_view);
        TextView emptyMsg = emptyView.findViewById(R.id.tv_error_msg);
        if (type == 1) {
            emptyImge.setImageResource(R.drawable.ic_empty_network_error);
            emptyMsg.setText("网络连接异常，刷新试试~");
        } else if (type == 2) {
            emptyImge.setImageResource(R.drawable.ic_empty_request_failed);
            // Type 2 falls back to a generic retry text when the server message is empty.
            emptyMsg.setText(TextUtils.isEmpty(msg) ? "请求出错，点击刷新试试~" : msg);
        } else {
            emptyImge.setImageResource(R.drawable.ic_empty_without_data);
            // Any other type shows msg exactly as given.
            emptyMsg.setText(msg);
        }
        // Tapping the empty view reruns the channel request through onRefresh, without showing the
        // loading dialog.
        emptyView.setOnClickListener(v -> onRefresh());
        adapter.setEmptyView(emptyView);
    }

    @Override
    public void onRefresh() {
        requestPayWays();
    }
}
