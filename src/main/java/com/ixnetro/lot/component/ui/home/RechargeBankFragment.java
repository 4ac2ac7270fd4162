/*
 * Runs a bank-transfer deposit form. It reads a PayWayModel2 from the host activity's intent extra
 * "model", lets the user pick one of its pay ways in a single-choice dialog, shows that way's
 * receiving account with copy buttons, and submits the deposit. createRootView finds the views,
 * binds listeners and then calls initData, which selects the first pay way at once. A TextWatcher
 * keeps the amount field to two decimals and mirrors it into amount. The confirm handler checks
 * the amount range and the payer name before submitRecharge sends the request. After a successful
 * submit, the name and amount are saved to preferences, and fillPayWay prefills them whenever a
 * pay way is shown.
 */
package com.ixnetro.lot.component.ui.home;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseFragment;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.model.PayWay2;
import com.ixnetro.lot.model.PayWayModel2;
import com.ixnetro.lot.model.RechargeBankModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.lot.util.PrefsUtils;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.util.ValidateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 银行卡充值
 */

public class RechargeBankFragment extends BaseFragment {
    private RelativeLayout bankInfoLayout;
    private TextView bankNameView;
    private TextView rangeView;
    private TextView accountNameView;
    private TextView bankNumView;
    private TextView bankOpenNameView;
    private EditText amountEdit;
    private EditText usernameEdit;
    private LinearLayout copyNameLayout;
    private LinearLayout copyAccountLayout;
    private LinearLayout copyAddressLayout;
    private TextView noteView;
    private TextView userBankView;
    private ArrayAdapter<String> bankAdapter;
    /**
     * Display names in the same order as payWays, so a dialog row index points into both arrays.
     */
    private String[] bankNames;

    private Button confirmButton;

    /**
     * Parsed value of the amount field, reset on every text change; it is 0 for empty text or text
     * starting with '-' or '.'.
     */
    private Float amount;
    private SnippetDialog tipDialog;
    /**
     * Trimmed payer name taken at confirm time; it is sent in the request and saved on success.
     */
    private String depositor;
    private PayWay2 selectedPayWay;
    /**
     * Maximum number of digits kept after the decimal point in the amount field.
     */
    private final int decimalDigits = 2;
    private PayWayModel2 payWayModel;
    /**
     * Index of the chosen pay way; it is the row shown as checked when the dialog opens.
     */
    private int selectedIndex = 0;
    private List<PayWay2> payWays = new ArrayList<>();

    @Override
    protected View createRootView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recharge_bank, null, false);
        bankInfoLayout = rootView.findViewById(R.id.rl_bank_info);
        bankNameView = rootView.findViewById(R.id.tv_bank_name);
        rangeView = rootView.findViewById(R.id.tv_range);
        accountNameView = rootView.findViewById(R.id.tv_account_name);
        bankNumView = rootView.findViewById(R.id.tv_bank_num);
        bankOpenNameView = rootView.findViewById(R.id.tv_bank__open_name);
        amountEdit = rootView.findViewById(R.id.et_charge_amount);
        usernameEdit = rootView.findViewById(R.id.et_username);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        copyNameLayout = rootView.findViewById(R.id.ll_copy_name);
        copyAccountLayout = rootView.findViewById(R.id.ll_copy_account);
        copyAddressLayout = rootView.findViewById(R.id.ll_copy_address);
        noteView = rootView.findViewById(R.id.tv_note);
        userBankView = rootView.findViewById(R.id.tv_userbank);
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    protected void initLazyData() {

    }

    private void bindListeners() {
        bankInfoLayout.setOnClickListener(v -> {
            showPayWayDialog();
        });
        confirmButton.setOnClickListener(v -> {
            // The checks run in order: amount present, amount in range, name present, then name
            // format. The first one that fails shows a toast, focuses its field and stops the
            // submit.
            if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                ToastUtils.showToast(getContext(), "请输入充值金额");
                amountEdit.requestFocus();
                return;
            }
            // Both bounds are inclusive, e.g. with min 100 and max 5000, an amount of 100 passes
            // and 5000.01 is rejected.
            if (!(amount >= selectedPayWay.minAmount && amount <= selectedPayWay.maxAmount)) {
                ToastUtils.showToast(getContext(), String.format(Locale.CHINA, "输入的充值金额在%.2f—%.2f之间哦", selectedPayWay.minAmount, selectedPayWay.maxAmount));
                amountEdit.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                ToastUtils.showToast(getContext(), "请输入银行户名");
                usernameEdit.requestFocus();
                return;
            }
            if (!ValidateUtils.isValidRealName(usernameEdit.getText().toString().trim())) {
                ToastUtils.showToast(getContext(), "请输入2-15个汉字，可输入·");
                usernameEdit.requestFocus();
                return;
            }
            depositor = usernameEdit.getText().toString().trim();

            submitRecharge();
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For text starting with a digit that has too many decimals, the text is cut, e.g.
                // "12.345" splits into "12" and "345". Since 3 > 2, it keeps subSequence(0, 2 + 2
                // + 1 = 5), which is "12.34", and moves the caret to the end. The setText call
                // runs this watcher again on "12.34", which sets amount, so the return skips
                // parsing the overlong text.
                if (s != null && s.length() > 0 && (s.charAt(0) != '-' && s.charAt(0) != '.')) {
                    //设置精度
                    String str = s.toString();
                    if (str.contains(".")) {
                        String[] splitArray = str.split("\\.");
                        if (splitArray.length == 2) {
                            if (splitArray[1].length() > decimalDigits) {
                                amountEdit.setText(s.subSequence(0, str.indexOf(".") + decimalDigits + 1));
                                amountEdit.setSelection(amountEdit.getText().toString().length());
                                return;
                            }
                        }
                    }
                    amount = Float.valueOf(s.toString());
                } else {
                    // Empty text or a leading '-' or '.' sets amount to 0. afterTextChanged then
                    // deletes that first character, which runs the watcher again, e.g. ".5" gives
                    // 0 and then "5" gives 5.
                    amount = 0f;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '.')) {
                    s.delete(0, 1);
                }
            }
        });
        // Each copy button copies the trimmed text of the account name, card number or bank
        // address view next to it.
        copyNameLayout.setOnClickListener(v -> copyToClipboard(accountNameView.getText().toString().trim()));
        copyAccountLayout.setOnClickListener(v -> copyToClipboard(bankNumView.getText().toString().trim()));
        copyAddressLayout.setOnClickListener(v -> copyToClipboard(bankOpenNameView.getText().toString().trim()));
    }


    private void submitRecharge() {
        Map<String, Object> body = new HashMap<>();
        // The request carries the chosen pay way's id, the captured depositor, the current time
        // from TimeUtils.nowMillis, the parsed amount and the model title as the deposit type.
        body.put("bankId", selectedPayWay.id);
        body.put("depositor", depositor);
        body.put("depositTime", TimeUtils.nowMillis());
        body.put("amount", amount);
        body.put("depositType", payWayModel.title);
        LotteryApi.getInstance().loadRechargeBanks(this, body, new BaseObserver<RechargeBankModel>(this) {
            @Override
            protected void onSuccess(long systemTime, RechargeBankModel data) {
                // On success, the name and amount are stored for fillPayWay to prefill later, a
                // confirmation dialog is shown, and both fields are cleared.
                PrefsUtils.putString(getContext(), "BankName", depositor);
                PrefsUtils.putFloat(getContext(), "BankAmount", amount);
                showSuccessDialog();
                amountEdit.setText("");
                usernameEdit.setText("");
                amountEdit.requestFocus();
            }

            @Override
            protected void onFailure(int statusCode, String errorMsg) {
                ToastUtils.showToast(getActivity(), errorMsg);
            }
        });
    }

    private void showPayWayDialog() {
        // Tapping a row dismisses the dialog, records the index and pay way, and refills the
        // account views for that choice.
        AlertDialog builder = new AlertDialog.Builder(getContext()).setSingleChoiceItems(bankAdapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectedIndex = which;
                selectedPayWay = payWays.get(which);
                fillPayWay(selectedPayWay, which);
            }
        }).create();
        builder.show();
    }

    private void showSuccessDialog() {
        tipDialog = new SnippetDialog(getActivity(), true);
        tipDialog.setTitle("温馨提示").setContent("订单提交成功,我们将在5分钟内为您添加额度!").setConfirmText("确定").setActionListener(new SnippetDialog.OnSnippetActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // On confirm, the dialog is dismissed, released and set to null so onDestroy does
                // not touch it again.
                tipDialog.dismiss();
                tipDialog.release();
                tipDialog = null;
            }
        });
        tipDialog.show();
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(getContext(), "已经复制到剪贴板");
    }

    protected void initData() {
        // Expects the activity intent to hold the "model" extra with at least one pay way, since
        // index 0 is selected right away.
        payWayModel = (PayWayModel2) getActivity().getIntent().getSerializableExtra("model");
        payWays = payWayModel.payways;
        // bankNames is filled before fillPayWay because fillPayWay reads bankNames[which] for the
        // bank name view.
        bankNames = new String[payWays.size()];
        for (int i = 0; i < payWays.size(); i++) {
            bankNames[i] = payWays.get(i).receiveBank;
        }
        selectedPayWay = payWays.get(0);
        fillPayWay(selectedPayWay, 0);
        bankAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_single_choice,
                bankNames
        );
    }

    private void fillPayWay(PayWay2 payWay, int which) {
        // The label and hint use the pay way's payerName, or a generic account label when it is
        // empty.
        if (TextUtils.isEmpty(payWay.payerName)) {
            userBankView.setText("账号");
            usernameEdit.setHint("请输入您的账号");
        } else {
            userBankView.setText(payWay.payerName);
            usernameEdit.setHint("请输入您的" + payWay.payerName);
        }
        noteView.setText(payWay.text);
        bankNameView.setText(bankNames[which]);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Both bounds are shown with two decimals, e.g. min 100 and max 5000 display as "100.00 -
        // 5000.00元".
        rangeView.setText(decimalFormat.format(payWay.minAmount) + " - " + decimalFormat.format(payWay.maxAmount) + "元");
        accountNameView.setText(payWay.receiveName);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(accountNameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // The account name shrinks uniformly between 12 and 16 dp in 1 dp steps so long names fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(accountNameView, 12, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        bankNumView.setText(payWay.bankAccount);
        bankOpenNameView.setText(payWay.bankAddress);
        // Prefills the name and amount saved by the last successful submit; a stored amount of 0
        // means there is nothing to prefill.
        String name = PrefsUtils.getString(getContext(),"BankName","");
        float storedAmount = PrefsUtils.getFloat(getContext(),"BankAmount",0);
        if(!TextUtils.isEmpty(name)){
            usernameEdit.setText(name);
        }
        if(storedAmount != 0){
            // Setting the text runs the amount watcher, so amount is parsed here too, e.g. a
            // stored 200.0 becomes the text "200.0" and amount 200.0.
            amountEdit.setText(""+storedAmount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the success dialog if it is still open when the fragment is destroyed.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }
}
