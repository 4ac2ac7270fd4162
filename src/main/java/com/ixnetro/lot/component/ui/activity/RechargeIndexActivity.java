/*
 * Shows the user's account and balance, takes a recharge amount, and routes it to a payment method
 * chosen from server-loaded tabs. On create it wires the views and listeners, then requests the
 * pay-way groups; each successful load rebuilds one tab per group and fills the list with the
 * selected group's methods. The amount field's watcher keeps rechargeNumber in step with the text.
 * Tapping a method range-checks that amount and opens a bank-transfer screen, a web bank-list page
 * or a third-party deposit page. selectedTabIndex, payWayModels and the parallel tab view lists
 * are shared state that must stay index-aligned.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.PayWayAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.model.PayWay;
import com.ixnetro.lot.model.PayWayModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RechargeIndexActivity extends BaseAbUIActivity {

    /**
     * One entry per tab, each carrying its own payways list; replaced wholesale on every
     * successful load, so tab indices refer to the latest response.
     */
    private List<PayWayModel> payWayModels;

    private final int maxDecimalDigits = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_index);
        initViews();
        bindTopClicks();
        // Runs after initViews and bindTopClicks, because the load callback touches xListView,
        // payTabLayout and the tab lists that those methods create.
        loadPayWays();
    }

    @Override
    protected void onBackClick() {
        this.finish();
    }

    private void loadPayWays() {
        // A logged-out user only gets a toast and the login screen; no request is sent and the
        // list stays empty.
        if (!isUserLoggedIn()) {
            ToastUtils.showToast(this, R.string.login_please);
            startActivity(new Intent(this, LoginActivity2.class));
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", AccountProvider.getInstance().getUserId());
            params.put("platform", "ANDROID");
            params.put("version", getAppVersionName());
            // The request carries the user id, a fixed platform tag and the installed version
            // name, which is an empty string if the package lookup fails.
            LotteryApi.getInstance().loadPayWays(this, params,
                    new BaseObserver<List<PayWayModel>>(null) {
                        @Override
                        protected void onSuccess(long systemTime, List<PayWayModel> list) {
                            // Both callbacks end a pull-to-refresh gesture, so a refresh started
                            // from the list never stays spinning after a reply.
                            if (xListView != null && xListView.isRefreshing()) {
                                xListView.stopRefresh();
                            }
                            // A null list leaves the previous tabs and rows on screen; otherwise
                            // tabs are rebuilt and the remembered tab index is shown again rather
                            // than resetting to the first.
                            if (list != null) {
                                payWayModels = list;
                                buildPayTabs();
                                showPayWayList(selectedTabIndex);
                            }
                        }

                        @Override
                        protected void onFailure(int code, String message) {
                            if (xListView != null && xListView.isRefreshing()) {
                                xListView.stopRefresh();
                            }
                            ToastUtils.showToast(RechargeIndexActivity.this, message);
                        }
                    });
        }
    }

    @Override
    protected void initViews() {

        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView
                .setOnLeftTextClickListener(v -> RechargeIndexActivity.this.onBackPressed());
        titleBarView.setOnRightTextClickListener(v -> openRecordPage());
        // The collections are created here, before any load can finish, so buildPayTabs and
        // selectTab never see null lists.
        payWayModels = new ArrayList<>();
        tabIndicators = new ArrayList<>();
        tabTextViews = new ArrayList<>();
        quickAmountViews = new ArrayList<>();

        amountEditText = findViewById(R.id.et_recharge_balance);
        accountNameView = findViewById(R.id.tv_account_name);

        balanceView = findViewById(R.id.tv_account_balance);
        // Initial labels come from the cached AccountProvider values; onAccountBalanceClick later
        // refreshes them from the server.
        balanceView.setText(String.format(getString(R.string.username_balance),
                AccountProvider.getInstance().getBalance()));
        accountNameView.setText(String.format(getString(R.string.account_name),
                AccountProvider.getInstance().getAccount()));
        // The eight quick-amount buttons go into one list so onRechargeAmountClick can reset all
        // of their styles in a single loop.
        quickAmountViews.add(findViewById(R.id.tv_recharge_50));
        quickAmountViews.add(findViewById(R.id.tv_recharge_100));
        quickAmountViews.add(findViewById(R.id.tv_recharge_300));
        quickAmountViews.add(findViewById(R.id.tv_recharge_500));
        quickAmountViews.add(findViewById(R.id.tv_recharge_800));
        quickAmountViews.add(findViewById(R.id.tv_recharge_1000));
        quickAmountViews.add(findViewById(R.id.tv_recharge_2000));
        quickAmountViews.add(findViewById(R.id.tv_recharge_3000));

        payTabLayout = findViewById(R.id.ll_nav_recharger);

        xListView = findViewById(R.id.xlv_recharge);
       
        // Only pull-to-refresh is enabled; the pay-way response is not paged, so load-more stays
        // off.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        emptyView = findViewById(R.id.rl_empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears only when maintainNotice holds text; with its default empty
                // value a tap on the empty view does nothing.
                if (!TextUtils.isEmpty(maintainNotice))
                    ToastUtils.showToast(RechargeIndexActivity.this,
                            RechargeIndexActivity.this.getString(R.string.pay_maintain));
            }
        });


    }
    private boolean isIndexValid(List list, int index) {
        // Guards list access: true only for a non-null list and 0 <= index < size, e.g. size 3
        // accepts 0 to 2 and rejects -1 and 3.
        return list != null && index < list.size() && index >= 0;
    }
    @Override
    protected void bindTopClicks() {
        // commonClickListener and clickListener come from the base class; the quick-amount buttons
        // use clickListener, and onRechargeAmountClick below handles what they select.
        balanceView.setOnClickListener(commonClickListener);
        findViewById(R.id.recharge_root).setOnClickListener(commonClickListener);
        for (int i = 0; i < quickAmountViews.size(); i++) {
            quickAmountViews.get(i).setOnClickListener(clickListener);
        }

        xListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadPayWays();
            }

            @Override
            public void onLoadMore() {

            }
        });

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An amount of zero or less stops the tap with a toast before any pay way is
                // looked up.
                if (!isAmountValid()) return;
                if (payWayModels != null) {
                    // Row positions are one ahead of indices in payways: position 1 maps to
                    // payways index 0, and position 0 fails the isIndexValid check.
                    List<PayWay> payWayList = payWayModels.get(selectedTabIndex).payways;
                    if (!isIndexValid(payWayList, position - 1)) return;
                    PayWay payWay = payWayList.get(position - 1);
                    handlePayWay(payWay);
                }
            }
        });

        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断.前不能为空，限制进入editView输入的第一个字符不能为点和减号，简言字符第一个不能是点和减号
                if (s != null && s.length() > 0 && s.charAt(0) != '-' &&
                        s.charAt(0) != '.') {
                    String temp = s.toString();
                    //限制体现点后面最多输入两位
                    if (temp.contains(".")) {
                        String[] ch = temp.split("\\.");
                        if (ch.length == 2) {
                            if (ch[1].length() > 2) {
                                // Cuts the text to two decimals: for "12.345" the dot is at index
                                // 2, so subSequence(0, 5) gives "12.34". setText re-enters this
                                // watcher, which parses the cut text, so the return skips parsing
                                // the longer one.
                                amountEditText.setText(s.subSequence(0, temp.indexOf(".") + 2 + 1));
                                amountEditText.setSelection(amountEditText.getText().toString().length());
                                return;
                            }
                        }
                    }
                    // Every accepted edit updates rechargeNumber, which isAmountValid,
                    // handlePayWay and the page openers read later.
                    rechargeNumber = Float.valueOf(s.toString());
                } else {
                    rechargeNumber = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0 && (s.charAt(0) == '-' ||
                        s.charAt(0) == '.')) {
                    //限制不可以输入点和减号
                    s.delete(0, 1);
                }
            }
        });

    }

    private void openRecordPage() {
        Intent intent = new Intent(RechargeIndexActivity.this, RecordRechargeActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch down outside the focused EditText the soft keyboard is hidden first; the down
        // event is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean isOutsideEditText(View v, MotionEvent event) {
        // A null or non-EditText focus returns false, so the keyboard is hidden only when an edit
        // field holds focus.
        if (v == null || !(v instanceof EditText)) {
            return false;
        }
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        v.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        // Bounds are exclusive: a touch exactly on an edge pixel counts as outside, e.g. x equal
        // to left.
        return !(event.getX() > left) || !(event.getX() < right)
                || !(event.getY() > top) || !(event.getY() < bottom);
    }

    private boolean isAmountValid() {
        // Zero covers an empty field and a field starting with '-' or '.', since the watcher sets
        // rechargeNumber to 0 for both.
        if (rechargeNumber <= 0) {
            ToastUtils.showToast(this, R.string.limit_recharge_null);
            return false;
        } else {
            return true;
        }
    }


    /**
     * 更新用户的余额
     */
    @Override
    protected void onAccountBalanceClick() {
        // Fetches the user on an IO thread, delivers on the main thread, and is bound to the
        // activity lifecycle, so a reply after destruction is not delivered.
        LotteryApi.getInstance().getCurrentUser()
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<UserModel>(this) {
                    @Override
                    protected void onSuccess(long systemTime, UserModel data) {
                        // Stores the fresh balance in AccountProvider so other screens reading the
                        // cache also see it.
                        AccountProvider.getInstance().setBalance(data.balance);
                        balanceView.setText(String.format(
                                getString(R.string.username_balance), data.balance));
                        accountNameView.setText(
                                String.format(getString(R.string.account_name),
                                        data.account));
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        ToastUtils.showToast(RechargeIndexActivity.this, message);
                    }
                });

    }

    @Override
    protected void onRechargeAmountClick(View view, String text) {
        // Every quick button is reset to the normal shape and dark text before the tapped one is
        // styled, so only one appears selected.
        for (int i = 0; i < quickAmountViews.size(); i++) {
            quickAmountViews.get(i)
                    .setBackgroundResource(R.drawable.shape_rect_n);
            quickAmountViews.get(i).setTextColor(
                    getResources().getColor(R.color.text_dark));
        }
        ((TextView) view).setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundResource(R.drawable.shape_rect_p);

        // Removes the currency-symbol string from the label and adds two decimals: a label of that
        // symbol plus "100" becomes "100.00". setText fires the watcher, which sets rechargeNumber
        // to 100.0.
        String replace = text.replace(getString(R.string.rmb_y), "");
        String replace1 = replace + ".00";
        amountEditText.setText(replace1);
    }


    private void handlePayWay(PayWay payWay) {
        // This general range check runs only when both min_amount and max_amount are present; if
        // either is null it is skipped entirely.
        if (payWay.min_amount != null && payWay.max_amount != null) {
            boolean valid = rechargeNumber >= payWay.min_amount.doubleValue() &&
                    rechargeNumber <= payWay.max_amount.doubleValue();
            if (!valid) {
                ToastUtils.showToast(this,
                        String.format(Locale.CHINA, "充值金额范围: %.2f—%.2f",
                                payWay.min_amount, payWay.max_amount));
                return;
            }
        }
        // Routing order: a bank account wins over a gateway URL, and a method with neither goes to
        // the third-party path.
        if (isBankTransfer(payWay)) {
            // Bank transfers pass a second check on minAmount and maxAmount, which also rejects
            // the tap when either bound is null.
            if (isAmountInRange(payWay)) {
                openBankRecharge(payWay, rechargeNumber);
            }
        } else if (hasGatewayUrl(payWay)) {
            openBankListWeb(payWay);
        } else {
            openThirdPartyPay(payWay, rechargeNumber, maintainNotice);
        }
    }

    private boolean hasGatewayUrl(PayWay payWay) {
        return payWay != null && !TextUtils.isEmpty(payWay.gwRedirectUrl);
    }

    private boolean isBankTransfer(PayWay payWay) {
        return payWay != null && payWay.bankAccount != null;
    }


    private boolean isAmountInRange(PayWay payWay) {
        // Both bounds are inclusive: with limits 50 and 5000, amounts 50 and 5000 pass while 49.99
        // shows the toast.
        boolean valid = payWay.minAmount != null &&
                payWay.maxAmount != null &&
                rechargeNumber >= payWay.minAmount &&
                rechargeNumber <= payWay.maxAmount;
        if (!valid) {
            ToastUtils.showToast(this, String.format(Locale.CHINA,
                    "输入的充值金额在%.2f—%.2f之间哦",
                    payWay.minAmount,
                    payWay.maxAmount));
        }
        return valid;
    }


    private void openBankRecharge(PayWay payWay, float rechargeNumber) {
        Intent intent = new Intent(this, RechargeOfBankActivity.class);
        // The receiving bank details, the amount and the pay-way id all travel as extras, so the
        // target screen needs no further lookup.
        intent.putExtra("OPEN_BANK", payWay.receiveBank);
        intent.putExtra("OPEN_ACCOUNT", payWay.bankAccount);
        intent.putExtra("OPEN_NET", payWay.bankAddress);
        intent.putExtra("OPEN_USER", payWay.receiveName);
        intent.putExtra("OPEN_AMOUNT", rechargeNumber);
        intent.putExtra("OPEN_BANK_ID", payWay.id);
        startActivity(intent);
    }

    private void openBankListWeb(PayWay payWay) {
        // Visitor accounts use the message domain and other accounts the platform domain; the
        // amount goes in as float text, e.g. 100.0.
        String url = (AccountProvider.getInstance().isVisitorAccount() ?
                DomainConfig.getInstance().getMessageDomain() :
                DomainConfig.getInstance().getPlatformDomain())
                + "/mobile/other/bankList.html?amount=" + rechargeNumber
                + "&third_mode=" + payWay.third_mode
                + "&third_code=" + payWay.third_code
                + "&third_id=" + payWay.id
                + "&sessionId=" + AccountProvider.getInstance().getSessionId()
                + "&app=1";
        Intent intent = new Intent(this, WBVCommonActivity.class);
        intent.putExtra("title", "选择银行卡");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void openThirdPartyPay(PayWay payWay, float rechargeNumber,
                                   final String title) {
        // A method missing either third-party field does nothing on tap.
        if (payWay.third_code == null || payWay.third_mode == null) return;
        // Mode "8" with one of these five codes opens the same web bank-list page as
        // openBankListWeb instead of calling the deposit API.
        if (payWay.third_mode.equals("8")
                && ("aifpay".equals(payWay.third_code)
                || "renxpay".equals(payWay.third_code)
                || "xmzfpay".equals(payWay.third_code)
                || "sufupay".equals(payWay.third_code)
                || "zbpay".equals(payWay.third_code))) {
            String url = (AccountProvider.getInstance().isVisitorAccount() ?
                    DomainConfig.getInstance().getMessageDomain() :
                    DomainConfig.getInstance().getPlatformDomain())
                    + "/mobile/other/bankList.html?amount=" + rechargeNumber
                    + "&third_mode=" + payWay.third_mode
                    + "&third_code=" + payWay.third_code
                    + "&third_id=" + payWay.id
                    + "&sessionId=" + AccountProvider.getInstance().getSessionId()
                    + "&app=1";
            Intent intent = new Intent(this, WBVCommonActivity.class);
            intent.putExtra("title", "选择银行卡");
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            // The deposit request sends the method's code, mode, id and the amount; the server
            // answers with a URL to load.
            Map<String, Object> params = new HashMap<>();
            params.put("third_code", payWay.third_code);
            params.put("third_mode", payWay.third_mode);
            params.put("third_id", payWay.id);
            params.put("amount", rechargeNumber);
            LotteryApi.getInstance().depositThird(this, params,
                    new BaseObserver<String>(this) {
                        @Override
                        protected void onSuccess(long systemTime, String data) {
                            // An empty reply opens nothing and shows no message; a non-empty one
                            // opens that URL in the web view under the given title.
                            if (!TextUtils.isEmpty(data)) {
                                Intent intent = new Intent(RechargeIndexActivity.this, WBVCommonActivity.class);
                                intent.putExtra("url", data);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            }
                        }

                        @Override
                        protected void onFailure(int code, String message) {
                            ToastUtils.showToast(RechargeIndexActivity.this, message);
                        }
                    });
        }
    }

    /**
     * Reads the installed package's version name; if the package cannot be found, the trace is
     * printed and an empty string is returned.
     */
    private String getAppVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    //选择不同的充值方式
    private LinearLayout payTabLayout;
    //充值方式列表
    private XListView xListView;
    //充值方式为空
    private RelativeLayout emptyView;
    //之前选中的类型
    private int selectedTabIndex = 0;
    /**
     * Passed as the web page title for third-party payments and checked by the empty view's click
     * handler.
     */
    private String maintainNotice = "";
    //充值金额
    private float rechargeNumber = 0;
    //选中指示器
    private List<View> tabIndicators;
    //充值方式标题
    private List<TextView> tabTextViews;
    ///用户可用钱
    private TextView balanceView;
    //用户名称
    private TextView accountNameView;
    /**
     * Its text is mirrored into rechargeNumber by the watcher, so code that sets the text also
     * changes the amount.
     */
    private EditText amountEditText;
    /**
     * Filled in initViews in a fixed order: 50, 100, 300, 500, 800, 1000, 2000 and 3000.
     */
    private List<TextView> quickAmountViews;

    //创建支付方式标签
    private void buildPayTabs() {
        // Clearing first keeps tabTextViews and tabIndicators index-aligned with payWayModels
        // after every reload.
        tabTextViews.clear();
        tabIndicators.clear();
        payTabLayout.removeAllViews();
        for (int i = 0; i < payWayModels.size(); i++) {
            // Each tab is inflated from item_pay and needs both a tv_item_recharge text view and a
            // v_sel indicator.
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_pay, null);
            TextView textView = itemView.findViewById(R.id.tv_item_recharge);
            textView.setText(payWayModels.get(i).title);
            View indicator = itemView.findViewById(R.id.v_sel);
            tabIndicators.add(indicator);
            tabTextViews.add(textView);
            // Tab 0 is styled as selected while inflating; the selectTab call after the loop
            // restyles all tabs to the remembered index.
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.theme_color));
                indicator.setVisibility(View.VISIBLE);
            }
            final int pos = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab that is already selected does nothing, so the list is not
                    // rebuilt.
                    if (selectedTabIndex != pos) {
                        selectTab(pos);
                        showPayWayList(pos);
                    }
                }
            });
            payTabLayout.addView(itemView);
        }
        // Runs after all tabs exist because selectTab indexes tabIndicators and tabTextViews for
        // every model.
        selectTab(selectedTabIndex);
    }

    //显示支付的列表
    private void showPayWayList(int tabIndex) {
        // The empty view is reattached on every call, so a group with no methods shows it instead
        // of blank rows.
        xListView.setEmptyView(emptyView);
        // With no groups the previous adapter stays in place; otherwise a new adapter is built
        // over the chosen group's payways.
        if (payWayModels.size() > 0) {
            PayWayModel payWayModel = payWayModels.get(tabIndex);
            PayWayAdapter payWayAdapter =
                    new PayWayAdapter(RechargeIndexActivity.this, payWayModel.payways);
            xListView.setAdapter(payWayAdapter);
        }
    }

    private void selectTab(int tabIndex) {
        // Stores the index first so the item click handler and the next reload both use the tab
        // now shown.
        this.selectedTabIndex = tabIndex;
        // Iterates over payWayModels but indexes the view lists, so buildPayTabs must have filled
        // them for the same models.
        for (int i = 0; i < payWayModels.size(); i++) {
            if (i == tabIndex) {
                tabIndicators.get(i).setVisibility(View.VISIBLE);
                tabTextViews.get(i)
                        .setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                tabIndicators.get(i).setVisibility(View.INVISIBLE);
                tabTextViews.get(i)
                        .setTextColor(getResources().getColor(R.color.black));
            }
        }
    }


}
