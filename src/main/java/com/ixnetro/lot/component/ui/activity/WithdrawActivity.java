/*
 * Runs the withdrawal screen. On open it asks the server for the user's bound bank card. If a card
 * is found it shows the withdraw form; a failure code of 101 shows the bind-card form instead, and
 * both forms stay hidden until that reply arrives. Once a card loads, it fetches betting totals,
 * which decide whether the withdraw button is enabled. Each input field gets a watcher tied to one
 * BridgeEntity, and the validators and submit handlers read those entries' message fields rather
 * than the views. A successful bind or withdrawal closes the screen, and a withdrawal also lowers
 * the balance cached in AccountProvider.
 */
package com.ixnetro.lot.component.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.chatinput.utils.KeyboardUtil;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BankCardAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.entity.BridgeEntity;
import com.ixnetro.lot.model.BankCardModel;
import com.ixnetro.lot.model.BetAmountModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ValidateUtils;
import com.ixnetro.lot.view.xlistview.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/wwc/withdraw")
public class WithdrawActivity extends BaseAbUIActivity {

    /**
     * Holds the amount text that validateWithdraw checks and onWithdrawClick sends. After a
     * successful withdrawal it is parsed as a double to lower the cached balance.
     */
    private BridgeEntity amountEntry; //提现金额的数据载体
    private BridgeEntity passwordEntry; //提现密码的数据载体
    private LinearLayout withdrawContainer; //提现容器
    private LinearLayout bindCardContainer; //绑定银行卡容器
    /**
     * Pull refresh and load more are turned off in initViews, and setupListAdapter gives it an
     * empty BankCardAdapter.
     */
    private XListView listView;
    private BridgeEntity bankNameEntry; //开户银行名称的数据载体
    private BridgeEntity bankCardEntry; //开户银行卡号的数据载体
    private BridgeEntity bankUsernameEntry; //开户人名称的数据载体
    private BridgeEntity bankAddressEntry; //开户行地址的数据载体
    private BridgeEntity tradePwdEntry; //交易密码的数据载体
    private ArrayAdapter<String> bankAdapter; //绑定银行卡的适配器
    /**
     * Index into bankNames of the bank last picked in showBankDialog. It preselects that row when
     * the dialog reopens and starts at the first bank.
     */
    private int selectedBankIndex = 0; //适配器选择的下标
    //支持的银行名称
    private String[] bankNames = {"中国农业银行", "中国建设银行", "中国工商银行", "招商银行", "中国银行",
            "中国邮政储蓄", "中国民生银行", "中信银行", "中国光大银行", "兴业银行", "华夏银行", "北京银行",
            "浦发银行", "广发银行", "平安银行"};
    //禁止输入空格和换行
    public InputFilter whitespaceFilter = new InputFilter() {
        // Drops an insertion only when the inserted text is exactly one space or one newline, by
        // returning an empty replacement. Returning null keeps the input as typed, so pasted text
        // such as "a b" passes unchanged.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source.toString().contentEquals(" ") || source.toString().contentEquals("\n")) {
                return "";
            } else {
                return null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // initViews must run before bindTopClicks because the watchers are built around the entry
        // objects it creates. With the order swapped they would be handed null.
        initViews();
        bindTopClicks();

        // Relies on listView, which is assigned in initViews.
        setupListAdapter();
        // Starts the card request, and its reply picks which form becomes visible.
        loadBankCard();

    }

    @Override
    protected void initViews() {
        //初始化容器
        withdrawContainer = findViewById(R.id.ll_withdraw_con);
        bindCardContainer = findViewById(R.id.ll_bind_card_con);
        // Both forms stay hidden until loadBankCard answers, so neither shows before the card
        // state is known.
        setContainerVisibility(false, false);
        amountEntry = new BridgeEntity();
        passwordEntry = new BridgeEntity();

        listView = findViewById(R.id.lv_card);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        initTopViews();

        setVisibleView(topBackLayout);
        topBackLayout.setOnClickListener(commonClickListener);
        findViewById(R.id.btn_withdraw_cmt).setOnClickListener(commonClickListener);
        showTopBackOnly();
        setTitle(getString(R.string.supply_withdraw));

        //开户信息,如果已经绑定了银行卡就不用填写了
        bankNameEntry = new BridgeEntity();
        bankCardEntry = new BridgeEntity();
        bankUsernameEntry = new BridgeEntity();
        bankAddressEntry = new BridgeEntity();
        tradePwdEntry = new BridgeEntity();
        // Single-choice rows over bankNames; showBankDialog reuses this adapter each time it
        // opens.
        bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, bankNames);
        //点击开户银行置灰的点击事件
        findViewById(R.id.iv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankDialog();
            }
        });
    }

    private void showBankDialog() {
        //AlertDialog 对话框
        new AlertDialog.Builder(this).setSingleChoiceItems(bankAdapter, selectedBankIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the choice and writes the name into the bank name field. It also sets it
                // directly on bankNameEntry, so the entry holds the exact list value that
                // validateBindCard checks.
                dialog.dismiss();
                selectedBankIndex = which;
                ((EditText) findViewById(R.id.et_bank_name)).setText(bankNames[selectedBankIndex]);
                bankNameEntry.message = bankNames[selectedBankIndex];
            }
        }).create().show();
    }

    //设置容器可见性
    private void setContainerVisibility(boolean withdrawVisible, boolean bindCardVisible) {
        withdrawContainer.setVisibility(withdrawVisible ? View.VISIBLE : View.GONE);
        bindCardContainer.setVisibility(bindCardVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        //提现金额
        EditText et_commit_amount = findViewById(R.id.et_cmt_amount);
        // Each watcher is given the entry that backs its field, the same object the validators and
        // submit code read.
        et_commit_amount.addTextChangedListener(new MessageTextWatcher(amountEntry));
        //提现密码
        EditText et_commit_pwd = findViewById(R.id.et_commit_pwd);
        et_commit_pwd.addTextChangedListener(new MessageTextWatcher(passwordEntry));
        //银行名称
        EditText et_bank_name = findViewById(R.id.et_bank_name);
        et_bank_name.addTextChangedListener(new MessageTextWatcher(bankNameEntry));
        //开户人名称
        EditText et_bank_username = findViewById(R.id.et_bank_username);
        et_bank_username.addTextChangedListener(new MessageTextWatcher(bankUsernameEntry));
        //银行卡号
        EditText et_bank_card = findViewById(R.id.et_bank_card);
        et_bank_card.addTextChangedListener(new MessageTextWatcher(bankCardEntry));
        //开户行地址
        EditText et_bank_address = findViewById(R.id.et_bank_address);
        et_bank_address.addTextChangedListener(new MessageTextWatcher(bankAddressEntry));
        //交易密码
        EditText et_bank_trade_pwd = findViewById(R.id.et_bank_trade_pwd);
        et_bank_trade_pwd.addTextChangedListener(new MessageTextWatcher(tradePwdEntry));
        //绑定按钮，监听点击事件
        findViewById(R.id.btn_bink_submit).setOnClickListener(commonClickListener);
        //给输入框添加过滤器，禁止输入空格和换行
        EditText bankNameInput = findViewById(R.id.et_bank_name);
        // setFilters replaces any filters the field had, so only the whitespace filter applies to
        // these three fields. The card number and password fields get no filter.
        bankNameInput.setFilters(new InputFilter[]{whitespaceFilter});

        EditText bankUsernameInput = findViewById(R.id.et_bank_username);
        bankUsernameInput.setFilters(new InputFilter[]{whitespaceFilter});

        EditText bankAddressInput = findViewById(R.id.et_bank_address);
        bankAddressInput.setFilters(new InputFilter[]{whitespaceFilter});
    }

    @Override
    protected void onBackClick() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        // While the keyboard is up, back only toggles it, which hides it; a second back then
        // closes the screen.
        if (KeyboardUtil.isSoftInputShown(this)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            finish();
        }
    }

    //绑定银行卡
    @Override
    protected void onBankSubmitClick() {
        if (validateBindCard()) {
            // The screen closes only on success. On failure the server message is shown and the
            // form keeps its input for another try.
            Map<String, Object> params = new HashMap<>();
            params.put("bankAccount", bankCardEntry.message); //开户行卡号
            params.put("receivingBank", bankNameEntry.message); //开户行名称
            params.put("payee", bankUsernameEntry.message); //开户人名称
            params.put("bankAddress", bankAddressEntry.message); //开户行所在地城市
            params.put("payPassword", tradePwdEntry.message); //交易密码
            LotteryApi.getInstance().bindBankCard(this, params, new BaseObserver<Object>(WithdrawActivity.this) {
                @Override
                protected void onSuccess(long timestamp, Object obj) {
                    ToastUtils.show(getString(R.string.bank_bind_success));
                    finish();
                }

                @Override
                protected void onFailure(int errorCode, String errorMsg) {
                    ToastUtils.show(errorMsg);
                }
            });
        }
    }

    //提交提现申请
    @Override
    protected void onWithdrawClick() {
        if (validateWithdraw()) {
            Map<String, Object> params = new HashMap<>();
            // Amount and password are sent as the raw strings held in their entries.
            params.put("amount", amountEntry.message);
            params.put("payPassword", passwordEntry.message);
            LotteryApi.getInstance().submitWithdrawal(this, params, new BaseObserver<Object>(WithdrawActivity.this) {
                @Override
                protected void onSuccess(long timestamp, Object obj) {
                    ToastUtils.show(getString(R.string.withdraw_commit_suc));
                    // Lowers the cached balance by the amount just sent. For example, a balance of
                    // 100.0 with an amount of "30" becomes 70.0.
                    AccountProvider.getInstance().setBalance(AccountProvider.getInstance().getBalance() - Double.parseDouble(amountEntry.message));
                    finish();
                }

                @Override
                protected void onFailure(int errorCode, String errorMsg) {
                    ToastUtils.show(errorMsg);
                }
            });
        }
    }

    //加载银行卡信息
    private void loadBankCard() {
        LotteryApi.getInstance().loadBankCard(this, new BaseObserver<BankCardModel>(WithdrawActivity.this) {
            @Override
            protected void onSuccess(long timestamp, BankCardModel obj) {
                //设置卡号和名称
                setContainerVisibility(true, false);
                ((TextView) findViewById(R.id.tv_withdraw_bank)).setText(obj.receivingBank);
                String bankAccount = obj.bankAccount;
                // Masks the number to its first and last four characters, e.g. 6222021234567890
                // becomes 6222****7890. A null number, or one of five characters or fewer, is
                // shown as it is.
                if (bankAccount != null && bankAccount.length() > 5) {
                    bankAccount = bankAccount.substring(0, 4).concat("****").concat(bankAccount.substring(bankAccount.length() - 4, bankAccount.length()));
                }
                ((TextView) findViewById(R.id.tv_withdraw_card)).setText(bankAccount);
                ((TextView) findViewById(R.id.tv_withdraw_name)).setText(obj.payee);
                // Betting totals are fetched only once a bound card is found, since only the
                // withdraw form shows them.
                loadBetAmount();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // Code 101 switches to the bind-card form. Any other failure only shows the
                // message and leaves both forms hidden.
                if (errorCode == 101) {
                    //未绑定银行卡
                    setTitle(getString(R.string.supply_withdraw));
                    setContainerVisibility(false, true);
                } else {
                    ToastUtils.show(errorMsg);
                }
            }
        });
    }

    //加载下注额
    private void loadBetAmount() {
        LotteryApi.getInstance().loadBetAmount(WithdrawActivity.this, new BaseObserver<BetAmountModel>() {
            @Override
            protected void onSuccess(long timestamp, BetAmountModel obj) {
                // Always two decimals with at least one integer digit: 5 shows as 5.00 and 0.5 as
                // 0.50.
                DecimalFormat df = new DecimalFormat("##0.00");
                //需要的下注额
                ((TextView) findViewById(R.id.tv_withdraw_need_amount)).setText(df.format(obj.betNumNeed));
                //当前下注额
                ((TextView) findViewById(R.id.tv_withdraw_has_amount)).setText(df.format(obj.betNumCurrent));
                //是否可提现
                ((TextView) findViewById(R.id.tv_withdraw_enable)).setText(obj.betNumCurrent >= obj.betNumNeed ? getString(R.string.yes) : getString(R.string.no));
                //最小提款金额
                ((TextView) findViewById(R.id.tv_min_amount)).setText(df.format(obj.miniMum));
                // Withdrawal is allowed only when current betting reaches the required amount. For
                // example, 320 against 500 needed shows no and disables the button; the same test
                // drives the yes/no text above.
                findViewById(R.id.btn_withdraw_cmt).setEnabled(obj.betNumCurrent >= obj.betNumNeed);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    //设置适配器
    private void setupListAdapter() {
        // The list starts empty, and nothing in this class adds cards to it.
        ArrayList<BankCardModel> bankCardModelList = new ArrayList<>();
        BankCardAdapter adapter = new BankCardAdapter(this, bankCardModelList);
        listView.setAdapter(adapter);
    }

    //验证提现的表单
    private boolean validateWithdraw() {
        // Checks run in order, and the first failure shows its toast and returns false.
        boolean result = false;
        // An empty amount is refused; no numeric or minimum check happens here. The password must
        // then be exactly six characters.
        if (amountEntry.message.equals("")) {
            ToastUtils.show(getString(R.string.withdraw_in));
        } else if (passwordEntry.message.equals("") || passwordEntry.message.length() != 6) {
            ToastUtils.show(getString(R.string.transaction_pwd6));
        } else {
            result = true;
        }
        return result;
    }

    //验证绑定的表单
    private boolean validateBindCard() {
        // Checks run in order: bank name present and accepted by isValidChineseText; card number
        // longer than six characters, so seven or more; holder name present and accepted by
        // isValidRealName; address present; trade password exactly six characters. The first
        // failure shows its toast and returns false.
        boolean result = false;
        if (TextUtils.isEmpty(bankNameEntry.message)) {
            ToastUtils.show(getString(R.string.bank_name_in));
        } else if (!ValidateUtils.isValidChineseText(bankNameEntry.message)) {
            ToastUtils.show("开户银行名称格式不正确");
        } else if (TextUtils.isEmpty(bankCardEntry.message)) {
            ToastUtils.show(getString(R.string.bank_card_in));
        } else if (bankCardEntry.message.length() <= 6) {
            ToastUtils.show("开户银行卡号格式不正确");
        } else if (TextUtils.isEmpty(bankUsernameEntry.message)) {
            ToastUtils.show(getString(R.string.bank_username_in));
        } else if (!ValidateUtils.isValidRealName(bankUsernameEntry.message)) {
            ToastUtils.show("开户人名称格式不正确");
        } else if (TextUtils.isEmpty(bankAddressEntry.message)) {
            ToastUtils.show(getString(R.string.bank_address_in));
        } else if (TextUtils.isEmpty(tradePwdEntry.message)) {
            ToastUtils.show("请填写交易密码");
        } else if (tradePwdEntry.message.length() != 6) {
            ToastUtils.show("交易密码格式不正确");
        } else {
            result = true;
        }
        return result;
    }
}
