/*
 * Bank-transfer deposit form: shows the receiving bank details and the amount passed in the intent
 * extras, lets the user pick a deposit type from five radio buttons and type a depositor name,
 * then submits them. The depositor name reaches bridge.message through MessageTextWatcher, the
 * chosen radio sets depositType, and fillBankInfo sets amount, depositTime and bankId.
 * onRechargeNextClick validates the name, sends these values through loadRechargeBanks, and on
 * success opens RechargeCheckActivity for a result. Any result coming back closes this screen.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.entity.BridgeEntity;
import com.ixnetro.lot.model.RechargeBankModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.DateUtils;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.util.ValidateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行转账/公司入款
 */
public class RechargeOfBankActivity extends BaseAbUIActivity {
    /**
     * Holds the depositor name written by MessageTextWatcher; checkInput and the submit params
     * both read bridge.message.
     */
    private BridgeEntity bridge;
    /**
     * Listed in layout order; index 0, the online option, is selected by default in onCreate.
     */
    private List<RadioButton> radioButtons;
    /**
     * Set once in fillBankInfo when the screen opens, not at submit time.
     */
    private String depositTime;
    /**
     * The label text of the selected button, sent to the server unchanged.
     */
    private String depositType;
    private float amount;
    /**
     * Becomes -999 when the OPEN_BANK_ID extra is missing.
     */
    private int bankId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_of_bank);
        // Order matters: initViews fills radioButtons before selectRadio uses index 0, and
        // fillBankInfo sets amount, time and bankId before any submit.
        initViews();
        fillBankInfo();
        selectRadio(radioButtons.get(0));
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = findViewById(R.id.tbv_bank);
        titleBarView.setOnLeftTextClickListener(v -> finish());
        bridge = new BridgeEntity();
        radioButtons = new ArrayList<>();
        radioButtons.add(findViewById(R.id.rb_money_online));
        radioButtons.add(findViewById(R.id.rb_money_phone_bank));
        radioButtons.add(findViewById(R.id.rb_money_ali));
        radioButtons.add(findViewById(R.id.rb_money_wechat));
        radioButtons.add(findViewById(R.id.rb_money_other));
        // All radio buttons and both action buttons share the base activity's clickListener.
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setOnClickListener(clickListener);
        }
        findViewById(R.id.btn_recharge_next).setOnClickListener(clickListener);
        findViewById(R.id.btn_recharge_last).setOnClickListener(clickListener);
        EditText payeeInput = findViewById(R.id.tv_deposit_name);
        payeeInput.addTextChangedListener(new MessageTextWatcher(bridge));
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRechargeNextClick() {
        if (!checkInput()) {
            return;
        }
        // Sent together: bank id, depositor name, the time captured on open, the deposit type
        // label and the amount from the extras.
        Map<String, Object> params = new HashMap<>();
        params.put("bank_id", bankId);
        params.put("depositor", bridge.message);
        params.put("deposit_time", depositTime);
        params.put("deposit_type", depositType);
        params.put("amount", amount);
        LotteryApi.getInstance().loadRechargeBanks(this, params, new BaseObserver<RechargeBankModel>(this) {
            @Override
            protected void onSuccess(long systemTime, RechargeBankModel rechargeBankModel) {
                // Request code 5; onActivityResult closes this screen whatever code comes back.
                startActivityForResult(new Intent(RechargeOfBankActivity.this, RechargeCheckActivity.class)
                        .putExtra("data", rechargeBankModel)
                        .putExtra("payee", bridge.message), 5);
            }

            @Override
            protected void onFailure(int code, String message) {
                ToastUtils.showToast(RechargeOfBankActivity.this, message);
            }
        });
    }

    /**
     * 有效性检测
     *
     * @return true 通过效验
     */
    private boolean checkInput() {
        boolean isCheck = false;
        // Passes only when the name is non-empty and ValidateUtils.isValidRealName accepts it;
        // each failure shows its own toast.
        if (TextUtils.isEmpty(bridge.message)) {
            ToastUtils.showToast(this, R.string.recharge_depositor_in);
        } else if (!ValidateUtils.isValidRealName(bridge.message)) {
            ToastUtils.showToast(this, "请输入2-15个汉字，可输入·");
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * 初始化银行卡展示
     */
    private void fillBankInfo() {
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_recharge_bank)).setText(intent.getStringExtra("OPEN_BANK"));
        ((TextView) findViewById(R.id.tv_recharge_account)).setText(intent.getStringExtra("OPEN_ACCOUNT"));
        ((TextView) findViewById(R.id.tv_open_net)).setText(intent.getStringExtra("OPEN_NET"));
        ((TextView) findViewById(R.id.tv_recharge_user)).setText(intent.getStringExtra("OPEN_USER"));
        // The "##0.00" pattern always prints two decimals, so 50 shows as "50.00" and 0.5 as
        // "0.50".
        DecimalFormat dF = new DecimalFormat("##0.00");
        // Defaults to 0 when the OPEN_AMOUNT extra is missing, and that 0 is what gets submitted.
        amount = intent.getFloatExtra("OPEN_AMOUNT", 0f);
        String num = dF.format(amount);
        ((TextView) findViewById(R.id.tv_deposit_count)).setText(num);
        depositTime = DateUtils.getCurrentTime();
        ((TextView) findViewById(R.id.tv_deposit_time)).setText(depositTime);
        bankId = intent.getIntExtra("OPEN_BANK_ID", -999);
    }

    @Override // 储蓄类型单选点击处理
    protected void onBankRadioClick(View view) {
        RadioButton radioButton = (RadioButton) view;
        selectRadio(radioButton);
    }

    /**
     * 选中RadioButton
     *
     * @param radioButton 要选中的按钮
     */
    private void selectRadio(RadioButton radioButton) {
        // Every button is reset to the unchecked drawable and gray text, then only the chosen one
        // is checked and highlighted, so exactly one looks selected.
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_n));
            radioButtons.get(i).setTextColor(getResources().getColor(R.color.tv_gray));
            radioButtons.get(i).setChecked(false);
        }
        depositType = radioButton.getText().toString();
        radioButton.setChecked(true);
        radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.btn_radio_p));
        radioButton.setTextColor(getResources().getColor(R.color.theme_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result, cancellation included, so the user returns past this form.
        finish();
    }
}
