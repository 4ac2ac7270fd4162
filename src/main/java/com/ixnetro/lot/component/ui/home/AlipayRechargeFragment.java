/*
 * Lets the user pick one of the payment channels passed in through the host activity's intent,
 * shows that channel's receiving details, and submits a recharge amount for it. createRootView
 * binds the views, openLongDragon attaches the listeners, and initData loads the channels and
 * shows the first one through showPayWay, in that order. The amount text watcher keeps the shared
 * amount field in step with the amount box, and the confirm button reads it together with
 * selectedWay. submitPayment then either posts an offline deposit record or opens a web page for
 * an online channel. On success it remembers the entered name and amount in preferences so that
 * showPayWay can refill them.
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

public class AlipayRechargeFragment extends BaseFragment {

    private RelativeLayout channelLayout;
    private RelativeLayout officialNameLayout;
    private RelativeLayout alipayAccountLayout;
    private RelativeLayout officialBankLayout;
    private RelativeLayout userInfoLayout;

    private Button confirmButton;
    private TextView channelNameText;
    private TextView officialNameText;
    private TextView alipayAccountText;
    private TextView officialBankNameText;
    private TextView rangeText;
    private TextView noteText;
    private TextView aliNameText;
    private EditText amountEdit;
    private EditText payerNameEdit;

    private LinearLayout copyNameLayout;
    private LinearLayout copyAccountLayout;
    private LinearLayout copyBankLayout;

    /**
     * Replaced by the list from the intent model in initData; its indexes line up with
     * channelNames and selectedIndex.
     */
    private List<PayWay2> payWays = new ArrayList<>();
    private String[] channelNames;
    private ArrayAdapter<String> channelAdapter;
    /**
     * Index of the checked row in the channel dialog; it starts on the first channel, which
     * initData shows.
     */
    private int selectedIndex = 0;
    private PayWay2 selectedWay;

    private RelativeLayout codeLayout;
    private ImageView codeImage;

    private SnippetDialog tipDialog;

    @Override
    protected View createRootView() {
        // Listeners are attached before initData runs, so text that showPayWay restores into the
        // amount box already passes through the watcher and sets amount.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recharge_alipay, null, false);
        channelLayout = view.findViewById(R.id.ll_recharge_channel);
        officialNameLayout = view.findViewById(R.id.ll_official_name);
        alipayAccountLayout = view.findViewById(R.id.ll_alipay_account);
        officialBankLayout = view.findViewById(R.id.ll_official_bank);

        confirmButton = view.findViewById(R.id.btn_confirm);

        channelNameText = view.findViewById(R.id.tv_channel_name);
        officialNameText = view.findViewById(R.id.tv_official_name);
        alipayAccountText = view.findViewById(R.id.tv_alipay_account);
        amountEdit = view.findViewById(R.id.et_charge_amount);
        payerNameEdit = view.findViewById(R.id.et_user_alipayname);

        copyNameLayout = view.findViewById(R.id.ll_copy_name);
        copyAccountLayout = view.findViewById(R.id.ll_copy_account);
        copyBankLayout = view.findViewById(R.id.ll_copy_bank);

        officialBankNameText = view.findViewById(R.id.tv_official_bank_name);
        rangeText = view.findViewById(R.id.tv_range);
        confirmButton = view.findViewById(R.id.btn_confirm);

        userInfoLayout = view.findViewById(R.id.rl_user_info);

        noteText = view.findViewById(R.id.tv_note);
        codeLayout = view.findViewById(R.id.rl_code);
        codeImage = view.findViewById(R.id.iv_code);

        aliNameText = view.findViewById(R.id.tv_aliname);
        openLongDragon();
        initData();
        return view;
    }

    private void copyText(String text) {
        // Trims are done by the callers, so the clipboard gets the shown value without surrounding
        // spaces; the clip label is not shown to the user.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(getContext(), "已经复制到剪贴板");
    }

    private void openLongDragon() {
        channelLayout.setOnClickListener(v -> {
            showChannelDialog();
        });
        copyNameLayout.setOnClickListener(v -> copyText(officialNameText.getText().toString().trim()));
        copyAccountLayout.setOnClickListener(v -> copyText(alipayAccountText.getText().toString().trim()));
        copyBankLayout.setOnClickListener(v -> copyText(officialBankNameText.getText().toString().trim()));
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box or a leading minus sign or dot gives zero here; afterTextChanged
                // then strips that first character, which re-enters this method with the remaining
                // text.
                if (s == null || s.length() <= 0 || s.charAt(0) == '-' || s.charAt(0) == '.') {
                    amount = 0f;
                } else {
                    String temp = s.toString();
                    // keep at most two decimal places
                    if (temp.contains(".")) {
                        String[] result = temp.split("\\.");
                        // For example "12.345" splits into "12" and "345"; the cut keeps the dot
                        // plus two digits, giving "12.34".
                        if (result.length == 2 && result[1].length() > 2) {
                            // Setting the text re-enters this watcher with the shortened value,
                            // and that call sets amount, so this call returns without parsing.
                            amountEdit.setText(temp.subSequence(0, temp.indexOf(".") + 2 + 1));
                            // setText puts the cursor at the start, so it is moved back to the end
                            // to let typing continue.
                            amountEdit.setSelection(amountEdit.getText().toString().length());
                            return;
                        }
                    }
                    amount = Float.valueOf(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example ".5" becomes "5" and "-3" becomes "3", so the box never starts with
                // either sign.
                if (s != null && s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '.'))
                    s.delete(0, 1);
            }
        });
        // Checks run in order: empty box, then the channel's inclusive min to max range, then, for
        // every type but ONLINE, a non-empty payer name.
        confirmButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                ToastUtils.showToast(getContext(), "请输入充值金额");
                amountEdit.requestFocus();
            } else if (amount >= selectedWay.minAmount && amount <= selectedWay.maxAmount) {
                // The prompt names the channel's own payer field when one is set, otherwise it
                // falls back to the default wording.
                if (!selectedWay.payType.equals("ONLINE") && TextUtils.isEmpty(payerNameEdit.getText().toString().trim())) {
                    if (TextUtils.isEmpty(selectedWay.payerName)) {
                        ToastUtils.showToast(getContext(), "请输入您的支付宝姓名");
                    } else {
                        ToastUtils.showToast(getContext(), "请输入您的" + selectedWay.payerName);
                    }
                    payerNameEdit.requestFocus();
                } else {
                    submitPayment(selectedWay, amount, selectedWay.title);
                }
            } else {
                // The range is shown with two decimals, e.g. min 10 and max 5000 appear as 10.00
                // and 5000.00.
                ToastUtils.showToast(getContext(), String.format(Locale.CHINA, "输入的充值金额在%.2f—%.2f之间哦",
                        selectedWay.minAmount, selectedWay.maxAmount));
                amountEdit.requestFocus();
            }
        });
        codeImage.setOnClickListener(v -> {
            if (selectedWay == null)
                return;
            // The thumbnail's screen position and size go along so FullImageActivity can start its
            // image from where the thumbnail sits; the zero transition below turns off the default
            // activity animation.
            ViewPosition positionHelper = ViewPosition.from(codeImage);
            Intent intent = new Intent(getActivity(), FullImageActivity.class);
            intent.putExtra("pos", positionHelper.pack());
            intent.putExtra("height", codeImage.getHeight());
            intent.putExtra("width", codeImage.getWidth());
            intent.putExtra("imageUrl", selectedWay.address);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        });
    }

    private void showChannelDialog() {
        // The current channel is pre-checked; picking a row closes the dialog, updates the index
        // and the selected channel, and redraws the details for it.
        new AlertDialog.Builder(getContext()).setSingleChoiceItems(channelAdapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectedIndex = which;
                selectedWay = payWays.get(which);
                showPayWay(selectedWay, which);
            }
        }).create().show();
    }

    private void submitPayment(PayWay2 way, float amount, String title) {
        // Offline channels post a deposit record; optional receiving fields are sent only when
        // non-empty, while the id, payer name, amount and pay type are always sent.
        if (!way.payType.equals("ONLINE")) {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(way.thirdCode))
                params.put("thirdCode", way.thirdCode);
            if (!TextUtils.isEmpty(way.receiveBank))
                params.put("receiveBank", way.receiveBank);
            if (!TextUtils.isEmpty(way.receiveAccount))
                params.put("receiveAccount", way.receiveAccount);
            if (!TextUtils.isEmpty(way.receiveName))
                params.put("receiveName", way.receiveName);
            if (!TextUtils.isEmpty(way.thirdMode))
                params.put("thirdMode", way.thirdMode);
            params.put("thirdId", way.id);
            params.put("depositName", payerNameEdit.getText().toString().trim());
            params.put("amount", amount);
            params.put("payType", way.payType);
            LotteryApi.getInstance().loadRechargeInfo(this, params, new BaseObserver<RechargeInfoModel>(this) {
                @Override
                protected void onSuccess(long systemTime, RechargeInfoModel model) {
                    if (model != null) {
                        // Input is saved before the boxes are cleared; clearing the amount box
                        // runs the watcher, which resets amount to zero.
                        saveLastInput();
                        showSuccessTip();
                        amountEdit.setText("");
                        payerNameEdit.setText("");
                        amountEdit.requestFocus();
                    }
                }

                @Override
                protected void onFailure(int code, String message) {
                    ToastUtils.showToast(AlipayRechargeFragment.this.getContext(), message);
                }
            });
        } else if (way.thirdCode != null && way.thirdMode != null) {
            // Mode "8" with one of these listed codes goes to a bank list page built here instead
            // of asking the server for a payment link.
            if (way.thirdMode.equals("8") && ("aifpay".equals(way.thirdCode) || "renxpay".equals(way.thirdCode)
                    || "xmzfpay".equals(way.thirdCode) || "sufupay".equals(way.thirdCode) || "zbpay".equals(way.thirdCode))) {
                // Visitor accounts use the message domain and other accounts the platform domain;
                // the session id is passed in the query.
                String baseUrl = AccountProvider.getInstance().isVisitorAccount() ? DomainConfig.getInstance().getMessageDomain() : DomainConfig.getInstance().getPlatformDomain();
                String url = baseUrl + "/mobile/other/bankList.html?" +
                        "amount=" + this.amount +
                        "&thirdMode=" + way.thirdMode +
                        "&thirdCode=" + way.thirdCode +
                        "&thirdId=" + way.id +
                        "&sessionId=" + AccountProvider.getInstance().getSessionId() +
                        "&app=1";
                saveLastInput();
                Intent intent = new Intent(getContext(), WBVCommonActivity.class);
                intent.putExtra("title", "选择银行卡");
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("thirdCode", way.thirdCode);
                params.put("thirdMode", way.thirdMode);
                params.put("thirdId", way.id);
                params.put("amount", amount);
                // Other online channels ask the server for a payment URL and open it in the web
                // view under the channel title; an empty URL is ignored.
                LotteryApi.getInstance().depositThird(this, params, new BaseObserver<String>(this) {
                    @Override
                    protected void onSuccess(long systemTime, String url) {
                        if (!TextUtils.isEmpty(url)) {
                            saveLastInput();
                            Intent intent = new Intent(AlipayRechargeFragment.this.getContext(), WBVCommonActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", title);
                            AlipayRechargeFragment.this.startActivity(intent);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        ToastUtils.showToast(AlipayRechargeFragment.this.getContext(), message);
                    }
                });
            }
        }
    }

    private void showSuccessTip() {
        // onConfirm dismisses and releases the dialog and clears the field, so onDestroy only has
        // to deal with a dialog that is still open.
        tipDialog = new SnippetDialog(getActivity(), true);
        tipDialog.setTitle("温馨提示")
                .setContent("订单提交成功,我们将在5分钟内为您添加额度!")
                .setConfirmText("确定")
                .setActionListener(new SnippetDialog.OnSnippetActionListener() {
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
     * Boxed and null until the amount watcher first runs; the confirm button rejects an empty box
     * before any range comparison reads it.
     */
    private Float amount;

    private void saveLastInput() {
        // These two keys are the ones showPayWay reads back to refill the form.
        PrefsUtils.putFloat(getContext(), "AliAmount", amount);
        PrefsUtils.putString(getContext(), "AliName", payerNameEdit.getText().toString().trim());
    }

    @Override
    protected void initLazyData() {
    }

    protected void initData() {
        // The host activity must pass the channel model under the key "model" with at least one
        // pay way, since the first entry is selected at once.
        PayWayModel2 model = (PayWayModel2) getActivity().getIntent().getSerializableExtra("model");
        payWays = model.payways;
        channelNames = new String[payWays.size()];
        for (int i = 0; i < payWays.size(); i++) {
            // Each label is the title plus its one-based position, e.g. a title "X" at index 0
            // becomes "X1".
            channelNames[i] = payWays.get(i).title + (i + 1);
        }
        // channelNames is filled before this call because showPayWay reads the label at the given
        // index.
        selectedWay = payWays.get(0);
        showPayWay(selectedWay, 0);
        channelAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_single_choice,
                channelNames);
    }

    private void showPayWay(PayWay2 way, int which) {
        // Without a channel-specific payer label, the label and hint fall back to asking for an
        // account.
        if (TextUtils.isEmpty(way.payerName)) {
            aliNameText.setText("账号");
            payerNameEdit.setHint("请输入您的账号");
        } else {
            aliNameText.setText(way.payerName);
            payerNameEdit.setHint("请输入您的" + way.payerName);
        }
        noteText.setText(way.text);

        channelNameText.setText(channelNames[which]);
        DecimalFormat df = new DecimalFormat("0.00");
        rangeText.setText(df.format(way.minAmount) + " - " + df.format(way.maxAmount) + "元");

        // Each receiving detail row is hidden when its value is empty, so only the fields the
        // channel provides can be copied.
        if (TextUtils.isEmpty(way.receiveBank)) {
            officialBankLayout.setVisibility(View.GONE);
        } else {
            officialBankLayout.setVisibility(View.VISIBLE);
            officialBankNameText.setText(way.receiveBank);
            // Long bank names shrink uniformly between 12 and 16 dp in 1 dp steps to fit the row.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(officialBankNameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(officialBankNameText, 12, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        }

        if (TextUtils.isEmpty(way.receiveAccount)) {
            alipayAccountLayout.setVisibility(View.GONE);
        } else {
            alipayAccountLayout.setVisibility(View.VISIBLE);
            alipayAccountText.setText(way.receiveAccount);
        }

        if (TextUtils.isEmpty(way.receiveName)) {
            officialNameLayout.setVisibility(View.GONE);
        } else {
            officialNameLayout.setVisibility(View.VISIBLE);
            officialNameText.setText(way.receiveName);
        }

        // ONLINE channels need no payer name, so the payer input row is hidden for them.
        if (way.payType.equals("ONLINE")) {
            userInfoLayout.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
        }

        String last_name = PrefsUtils.getString(getContext(), "AliName", "");
        // Zero means nothing was saved; a saved 100 is written back as "100.0" and goes through
        // the watcher, which sets amount again.
        float last_amount = PrefsUtils.getFloat(getContext(), "AliAmount", 0f);
        if (!TextUtils.isEmpty(last_name)) payerNameEdit.setText(last_name);
        if (last_amount != 0f) amountEdit.setText(last_amount + "");

        // The QR code row shows only when the channel has an image address; a failed load shows
        // the error drawable.
        if (TextUtils.isEmpty(way.address)) {
            codeLayout.setVisibility(View.GONE);
        } else {
            codeLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(way.address)
                    .apply(new RequestOptions().error(R.drawable.code_error))
                    .into(codeImage);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a success dialog still on screen so it does not outlive the fragment.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }
}
