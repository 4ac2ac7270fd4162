/*
 * Runs one recharge screen for a pay type whose channel list comes from the hosting activity's
 * intent. The screen shows the chosen channel's receiving details, amount range and optional QR
 * code, and checks the amount and payer name before it submits. createRootView binds the views,
 * attaches the listeners and then calls initData. initData restores the last saved name and amount
 * for the pay type and selects the first channel. showChannelDialog and showPayWay change the
 * selected channel, and submitRecharge either posts a deposit order or opens a web page for online
 * payment.
 */
package com.ixnetro.lot.component.ui.home;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.FullImageActivity;
import com.ixnetro.lot.component.ui.activity.WBVCommonActivity;
import com.ixnetro.lot.component.ui.base.BaseFragment;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.model.PayWay2;
import com.ixnetro.lot.model.PayWayModel2;
import com.ixnetro.lot.model.RechargeInfoModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.PrefsUtils;
import com.ixnetro.lot.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RechargeWechatFragment extends BaseFragment {


    /**
     * Tapping this row opens the single-choice channel dialog.
     */
    private RelativeLayout rechargeChannelLayout;


    private EditText amountInput;


    private EditText nicknameInput;


    private TextView channelNameView;


    private Button confirmButton;


    /**
     * The three copy rows each put the matching receiving-detail text on the clipboard.
     */
    private LinearLayout copyBankLayout;


    private LinearLayout copyNameLayout;


    private LinearLayout copyAccountLayout;


    private TextView bankNameView;


    private TextView accountNameView;


    private TextView accountView;


    private TextView noteView;


    private ImageView codeImageView;


    private TextView payerNameView;


    private TextView rangeView;


    /**
     * Channel titles with a 1-based suffix, so the second channel titled "Bank" shows as "Bank2".
     * Indexes match payWays.
     */
    private String[] channelNames;


    /**
     * Kept in step with amountInput by the text watcher. It is 0 when the text is empty or starts
     * with '-' or '.'. It stays null until the watcher first fires.
     */
    private Float amount;

    private RelativeLayout codeLayout;
    private SnippetDialog tipDialog;
    private RelativeLayout bankLayout;
    private RelativeLayout accountNameLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout nicknameLayout;
    /**
     * Channel whose details are on screen. The confirm and code-image handlers read it.
     */
    private PayWay2 selectedWay;
    /**
     * Pay type key from the intent model. It picks the preference keys used to save and restore
     * the payer's input.
     */
    private String payType;
    private final int defaultChannel = 2;
    private ArrayAdapter<String> channelAdapter;
    private List<PayWay2> payWays = new ArrayList<>();
    /**
     * Position of selectedWay in payWays. The channel dialog uses it to pre-check the current row.
     */
    private int selectedIndex = 0;

    @Override
    protected View createRootView() {
        // The view is inflated without a parent, and the fragment base class receives it as the
        // return value.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recharge_wechat, null, false);
        bankNameView = v.findViewById(R.id.tv_official_bank_name);
        accountNameView = v.findViewById(R.id.tv_official_account_name);
        accountView = v.findViewById(R.id.tv_official_account);
        amountInput = v.findViewById(R.id.et_charge_account);
        nicknameInput = v.findViewById(R.id.et_nickname);
        channelNameView = v.findViewById(R.id.tv_channel_name);
        confirmButton = v.findViewById(R.id.btn_confirm);
        copyAccountLayout = v.findViewById(R.id.ll_copy_account);
        copyBankLayout = v.findViewById(R.id.ll_copy_bank);
        copyNameLayout = v.findViewById(R.id.ll_copy_name);
        codeLayout = v.findViewById(R.id.ll_code);
        rechargeChannelLayout = v.findViewById(R.id.ll_recharge_channel);
        noteView = v.findViewById(R.id.tv_note);
        codeImageView = v.findViewById(R.id.iv_code);
        rangeView = v.findViewById(R.id.tv_range);
        bankLayout = v.findViewById(R.id.rl_official_bank);
        accountNameLayout = v.findViewById(R.id.rl_official_account_name);
        accountLayout = v.findViewById(R.id.rl_official_account);
        nicknameLayout = v.findViewById(R.id.rl_wc_nickname);
        payerNameView = v.findViewById(R.id.tv_paynickname);
        // Listeners must be attached before initData. Restoring a saved amount into amountInput
        // then fires the text watcher, which sets the amount field.
        openLongDragon();
        initData();
        return v;
    }

    /**
     * Wires the channel picker, the amount filter, the submit button, the copy rows and the QR
     * code tap.
     */
    private void openLongDragon() {
        rechargeChannelLayout.setOnClickListener(v -> showChannelDialog());
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only text that starts with a digit is parsed. A leading '-' or '.' sets amount
                // to 0, and afterTextChanged then removes that character.
                if (s != null && s.length() > 0 && s.charAt(0) != '-' && s.charAt(0) != '.') {
                    // keep at most two decimal places
                    String amountStrMax = s.toString();
                    // Caps input at two decimals. For "12.345", split gives ["12","345"] and the
                    // fraction is longer than 2, so the text is cut to index 2+2+1=5, giving
                    // "12.34". setText re-enters this watcher, and that second pass parses 12.34.
                    // The return skips parsing the over-long value.
                    if (amountStrMax.contains(".")) {
                        String[] temp = amountStrMax.split("\\.");
                        if (temp.length == 2 && temp[1].length() > 2) {
                            amountInput.setText(amountStrMax.subSequence(0, amountStrMax.indexOf(".") + 2 + 1));
                            amountInput.setSelection(amountInput.getText().toString().length());
                            return;
                        }
                    }

                    // Float.valueOf accepts a trailing dot, so "12." parses as 12.0.
                    amount = Float.valueOf(s.toString());
                } else {
                    amount = 0.00f;
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // an amount may not start with '-' or '.'
                if (s != null && s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '.')) {
                    // Deleting the character triggers another text change. A run such as "--5"
                    // loses one leading character per pass.
                    s.delete(0, 1);
                }
            }
        });

        // Checks run in order: empty text, then the channel's min/max range, then (for channels
        // other than ONLINE) a non-empty payer name. Only when all pass is the order submitted.
        confirmButton.setOnClickListener(v -> {
            String amountStr = amountInput.getText().toString().trim();
            if (TextUtils.isEmpty(amountStr)) {
                ToastUtils.showToast(getContext(), "请输入充值金额");
                amountInput.requestFocus();
            } else {
                // Both bounds are inclusive. With a range of 10 to 5000, both 10 and 5000 pass and
                // 9.99 fails.
                if (amount < selectedWay.minAmount || amount > selectedWay.maxAmount) {
                    ToastUtils.showToast(getContext(), String.format(Locale.CHINA, "输入的充值金额在%.2f—%.2f之间哦", selectedWay.minAmount, selectedWay.maxAmount));
                    amountInput.requestFocus();
                } else if (!selectedWay.payType.equals("ONLINE") && TextUtils.isEmpty(nicknameInput.getText().toString().trim())) {
                    // The prompt names the channel's payerName when it has one, and falls back to
                    // a generic account prompt otherwise.
                    if (TextUtils.isEmpty(selectedWay.payerName)) {
                        ToastUtils.showToast(getContext(), "请输入您的账号");
                    } else {
                        ToastUtils.showToast(getContext(), "请输入您的" + selectedWay.payerName);
                    }
                    nicknameInput.requestFocus();
                } else {
                    submitRecharge(selectedWay, amount, selectedWay.title);

                }
            }
        });

        copyBankLayout.setOnClickListener(v -> copyToClipboard(bankNameView.getText().toString().trim()));
        copyNameLayout.setOnClickListener(v -> copyToClipboard(accountNameView.getText().toString().trim()));
        copyAccountLayout.setOnClickListener(v -> copyToClipboard(accountView.getText().toString().trim()));
        // Passes the thumbnail's packed screen position and size to FullImageActivity so it can
        // animate from the thumbnail. Zero transition animations stop the system animation from
        // overlapping that animation.
        codeImageView.setOnClickListener(v -> {
            if (selectedWay != null) {
                ViewPosition position = ViewPosition.from(codeImageView);
                Intent intent = new Intent(getActivity(), FullImageActivity.class);
                intent.putExtra("pos", position.pack());
                intent.putExtra("height", codeImageView.getHeight());
                intent.putExtra("width", codeImageView.getWidth());
                intent.putExtra("imageUrl", selectedWay.address);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Channels other than ONLINE post a deposit order with the receiving details and payer name.
     * ONLINE channels open a web page, either the bank list or a URL returned by depositThird.
     */
    private void submitRecharge(PayWay2 payWay, float Amount, String title) {
        if (!payWay.payType.equals("ONLINE")) {
            Map<String, Object> params = new HashMap<>();
            // Optional receiving fields are sent only when non-empty. thirdId, depositName, amount
            // and payType are always sent.
            if (!TextUtils.isEmpty(payWay.thirdCode))
                params.put("thirdCode", payWay.thirdCode);
            if (!TextUtils.isEmpty(payWay.receiveBank))
                params.put("receiveBank", payWay.receiveBank);
            if (!TextUtils.isEmpty(payWay.receiveAccount))
                params.put("receiveAccount", payWay.receiveAccount);
            if (!TextUtils.isEmpty(payWay.receiveName))
                params.put("receiveName", payWay.receiveName);
            if (!TextUtils.isEmpty(payWay.thirdMode))
                params.put("thirdMode", payWay.thirdMode);
            params.put("thirdId", payWay.id);
            String name = nicknameInput.getText().toString().trim();
            params.put("depositName", name);
            params.put("amount", Amount);
            params.put("payType", payWay.payType);
            LotteryApi.getInstance().loadRechargeInfo(this, params, new BaseObserver<RechargeInfoModel>(this) {
                @Override
                protected void onSuccess(long systemTime, RechargeInfoModel rechargeInfoModel) {
                    if (rechargeInfoModel != null) {
                        // Saving must happen before the inputs are cleared. Clearing amountInput
                        // resets amount to 0 through the watcher, and the name field would be
                        // empty.
                        savePayerInput();
                        showTipDialog();
                        amountInput.setText("");
                        nicknameInput.setText("");
                        amountInput.requestFocus();
                    }
                }

                @Override
                protected void onFailure(int code, String msg) {
                    ToastUtils.showToast(getContext(), msg);
                }
            });
        } else {
            // An ONLINE channel with a null thirdCode or thirdMode makes the tap do nothing.
            if (payWay.thirdCode != null && payWay.thirdMode != null) {
                // A non-empty gwRedirectUrl sends the user to the platform's bank-list page
                // instead of calling depositThird.
                if (!TextUtils.isEmpty(payWay.gwRedirectUrl)) {
                    openBankList(payWay);
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("thirdCode", payWay.thirdCode);
                    params.put("thirdMode", payWay.thirdMode);
                    params.put("thirdId", payWay.id);
                    params.put("amount", Amount);
                    LotteryApi.getInstance().depositThird(this, params, new BaseObserver<String>(this) {
                        @Override
                        protected void onSuccess(long systemTime, String s) {
                            // The response string is used as the payment page URL. An empty
                            // response opens nothing and saves nothing.
                            if (!TextUtils.isEmpty(s)) {
                                savePayerInput();
                                Intent intent = new Intent(getContext(), WBVCommonActivity.class);
                                intent.putExtra("url", s);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            }

                        }

                        @Override
                        protected void onFailure(int code, String msg) {
                            ToastUtils.showToast(getContext(), msg);
                        }
                    });

                }
            }
        }
    }

    /**
     * Builds the bank-list URL on the platform domain with the amount, the channel codes and the
     * session id. It reads the amount field rather than a parameter, so a value of 100 is appended
     * as "100.0".
     */
    private void openBankList(PayWay2 payWay) {
        String url = DomainConfig.getInstance().getPlatformDomain() + "/mobile/other/bankList.html?amount=" + amount +
                "&third_mode=" + payWay.thirdMode + "&third_code=" + payWay.thirdCode + "&third_id=" + payWay.id +
                "&sessionId=" + AccountProvider.getInstance().getSessionId() + "&app=1";
        Intent intent = new Intent(getActivity(), WBVCommonActivity.class);
        intent.putExtra("title", "选择银行卡");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void showTipDialog() {
        // Keeps a reference so onConfirm can dismiss and release it, and onDestroy can dismiss it
        // if it is still showing.
        tipDialog = new SnippetDialog(getActivity(), true);
        tipDialog.setTitle("温馨提示").setContent("订单提交成功,我们将在5分钟内为您添加额度!").setConfirmText("确定").setActionListener(new SnippetDialog.OnSnippetActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                tipDialog.dismiss();
                tipDialog.release();
                tipDialog = null;

            }
        });
        tipDialog.show();
    }

    /**
     * Stores the last amount and payer name under keys tied to payType. A payType outside the
     * listed cases stores nothing.
     */
    private void savePayerInput() {
        switch (payType) {
            case "weChatPay":
                PrefsUtils.putFloat(getContext(), "WeChatAmount", amount);
                PrefsUtils.putString(getContext(), "WeChatName", nicknameInput.getText().toString().trim());
                break;
            case "QQPay":
                PrefsUtils.putFloat(getContext(), "QQAmount", amount);
                PrefsUtils.putString(getContext(), "QQName", nicknameInput.getText().toString().trim());
                break;
            case "unionPay":
                PrefsUtils.putFloat(getContext(), "UnionAmount", amount);
                PrefsUtils.putString(getContext(), "UnionName", nicknameInput.getText().toString().trim());
                break;
            case "JDPay":
                PrefsUtils.putFloat(getContext(), "JdAmount", amount);
                PrefsUtils.putString(getContext(), "JdName", nicknameInput.getText().toString().trim());
                break;
            case "baiduPay":
                PrefsUtils.putFloat(getContext(), "BdAmount", amount);
                PrefsUtils.putString(getContext(), "BdName", nicknameInput.getText().toString().trim());
                break;
            case "fastPay":
                PrefsUtils.putFloat(getContext(), "FastAmount", amount);
                PrefsUtils.putString(getContext(), "FastName", nicknameInput.getText().toString().trim());
                break;
            case "onlineBank":
                PrefsUtils.putFloat(getContext(), "OnlineAmount", amount);
                PrefsUtils.putString(getContext(), "OnlineName", nicknameInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void copyToClipboard(String content) {
        // The fragment must be attached, because getActivity() supplies the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(getContext(), "已经复制到剪贴板");
    }

    /**
     * Shows channelNames with selectedIndex pre-checked. Picking a row closes the dialog, updates
     * selectedIndex and selectedWay, and refreshes the details.
     */
    private void showChannelDialog() {
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(channelAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectedIndex = which;
                        selectedWay = payWays.get(which);
                        showPayWay(selectedWay, which);

                    }
                })
                .create()
                .show();
    }


    @Override
    protected void initLazyData() {

    }


    /**
     * Reads the PayWayModel2 stored under "model" in the activity intent. The model's payways list
     * must be non-empty, because its first entry is read directly.
     */
    protected void initData() {
        Intent intent = getActivity().getIntent();
        PayWayModel2 model = (PayWayModel2) intent.getSerializableExtra("model");
        payType = model.type;
        if (TextUtils.isEmpty(model.payways.get(0).payerName)) {
            payerNameView.setText("账号");
            nicknameInput.setHint("请输入您的账号");
        } else {
            payerNameView.setText(model.payways.get(0).payerName);
            nicknameInput.setHint("请输入您的" + model.payways.get(0).payerName);
        }
        // restore the last saved name and amount for this pay type
        switch (payType) {
            case "weChatPay":
                String name = PrefsUtils.getString(getContext(), "WeChatName", "");
                float Amount = PrefsUtils.getFloat(getContext(), "WeChatAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                // A stored 0 counts as nothing saved. Restored values use float string form, so
                // 100 shows as "100.0".
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            case "QQPay":
                name = PrefsUtils.getString(getContext(), "QQName", "");
                Amount = PrefsUtils.getFloat(getContext(), "QQAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            case "unionPay":
                name = PrefsUtils.getString(getContext(), "UnionName", "");
                Amount = PrefsUtils.getFloat(getContext(), "UnionAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            case "JDPay":
                name = PrefsUtils.getString(getContext(), "JdName", "");
                Amount = PrefsUtils.getFloat(getContext(), "JdAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            case "baiduPay":
                name = PrefsUtils.getString(getContext(), "BdName", "");
                Amount = PrefsUtils.getFloat(getContext(), "BdAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            case "fastPay":
                name = PrefsUtils.getString(getContext(), "FastName", "");
                Amount = PrefsUtils.getFloat(getContext(), "FastAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            case "onlineBank":
                name = PrefsUtils.getString(getContext(), "OnlineName", "");
                Amount = PrefsUtils.getFloat(getContext(), "OnlineAmount", 0);
                if (!TextUtils.isEmpty(name)) {
                    nicknameInput.setText(name);
                }
                if (Amount != 0) {
                    amountInput.setText(Amount + "");
                }
                break;
            default:
                break;
        }
        // channelNames must be filled before showPayWay, which reads channelNames[i]. The adapter
        // is only used when the dialog opens, so it can be created last.
        payWays = model.payways;
        channelNames = new String[payWays.size()];
        for (int i = 0, j = 1; i < payWays.size(); i++, j++) {
            channelNames[i] = payWays.get(i).title + j;
        }
        selectedWay = payWays.get(0);
        showPayWay(selectedWay, 0);
        channelAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, channelNames);
    }

    /**
     * Fills the details area from one channel. The index i selects the display name in
     * channelNames.
     */
    private void showPayWay(PayWay2 selectedWay, int i) {

        if (TextUtils.isEmpty(selectedWay.payerName)) {
            payerNameView.setText("账号");
            nicknameInput.setHint("请输入您的账号");
        } else {
            payerNameView.setText(selectedWay.payerName);
            nicknameInput.setHint("请输入您的" + selectedWay.payerName);
        }

        noteView.setText(selectedWay.text);
        channelNameView.setText(channelNames[i]);

        // Each receiving-detail row is hidden when its value is empty. A channel with only an
        // account shows just the account row.
        if (TextUtils.isEmpty(selectedWay.receiveBank)) {
            bankLayout.setVisibility(View.GONE);
        } else {
            bankLayout.setVisibility(View.VISIBLE);
            bankNameView.setText(selectedWay.receiveBank);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(bankNameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // Bank names shrink uniformly from 16dp down to 14dp in 1dp steps to fit the row.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bankNameView, 14, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        if (TextUtils.isEmpty(selectedWay.receiveName)) {
            accountNameLayout.setVisibility(View.GONE);
        } else {
            accountNameLayout.setVisibility(View.VISIBLE);
            accountNameView.setText(selectedWay.receiveName);

        }
        if (TextUtils.isEmpty(selectedWay.receiveAccount)) {
            accountLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setText(selectedWay.receiveAccount);
        }

        // With minAmount 10 and maxAmount 5000, the pattern gives "10.00 - 5000.00元".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        rangeView.setText(decimalFormat.format(selectedWay.minAmount) + " - " + decimalFormat.format(selectedWay.maxAmount) + "元");
        // The code image row appears only when the channel has an image address. A failed load
        // shows the code_error drawable.
        if (TextUtils.isEmpty(selectedWay.address)) {
            codeLayout.setVisibility(View.GONE);

        } else {
            codeLayout.setVisibility(View.VISIBLE);

            Glide.with(getContext())
                    .load(selectedWay.address)
                    .apply(new RequestOptions()
                            .error(R.drawable.code_error))
                    .into(codeImageView);

        }
        // Hiding the name row for ONLINE matches the confirm handler, which skips the name check
        // for that pay type.
        if (selectedWay.payType.equals("ONLINE")) {
            nicknameLayout.setVisibility(View.GONE);
        } else {
            nicknameLayout.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a tip dialog that is still open, so it does not outlive the fragment.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }


}
