/*
 * Builds the whole dialog in its constructor from a BetDialogBuilder. The builder holds the
 * balance, bet count, odds range, rebate and callback, and the dialog keeps it for its whole life.
 * Every edit of the price field rewrites the total line through updateTotal. The slider, when it
 * is shown, rewrites the odds and rebate fields and redraws them through updateOdds. Confirm and
 * quick bet both go through readUnitPrize, which turns the field into hundredths and checks it
 * against the balance. Only then do they dismiss the dialog and pass the current odds, price and
 * rebate to the callback.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Asks for the unit price of a bet and, where the play has an odds range, trades odds for rebate
 * on a slider. Prices are in hundredths of a yuan. The quick-bet variant (flag) can also place the
 * bet at once and share it to the chat room.
 */
public class BetDialog extends Dialog {
    /**
     * The slider's maximum. Progress 0 maps to maxPrize and progress 100 maps to minPrize, in a
     * straight line between them.
     */
    private static final int SLIDER_STEPS = 100;

    private final BetDialogBuilder builder;
    private EditText priceInput;
    private TextView totalView;
    private TextView oddsView;
    private CheckBox shareBox;
    /**
     * The values shown on screen and passed to the callback. They start from the builder and
     * change only through the slider.
     */
    private float odds;
    private float rebate;

    private BetDialog(@NonNull BetDialogBuilder builder) {
        super(builder.activity, R.style.NiceDialog);
        setOwnerActivity(builder.activity);
        this.builder = builder;
        setContentView(R.layout.dialog_bet);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_bet_dialog_balance)).setText(
                String.format(Locale.CHINA, "余额：%.2f元", builder.balance));
        ((TextView) findViewById(R.id.tv_bet_dialog_count)).setText(
                String.format(Locale.CHINA, "共%d注", builder.betCount));
        priceInput = (EditText) findViewById(R.id.et_bet_dialog_price);
        totalView = (TextView) findViewById(R.id.tv_bet_dialog_total);
        oddsView = (TextView) findViewById(R.id.tv_bet_dialog_odds);
        shareBox = (CheckBox) findViewById(R.id.cb_bet_dialog_share);
        if (builder.unitPrize > 0) {
            // The builder's price is in hundredths. For example, 250 becomes "2.5" and 1000
            // becomes "10": trailing zeros are stripped, and toPlainString keeps "1E+1" from
            // appearing.
            priceInput.setText(BigDecimal.valueOf(builder.unitPrize).movePointLeft(2).stripTrailingZeros().toPlainString());
        }
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, so the total follows the typed price.
                updateTotal();
            }
        });

        SeekBar rebateBar = (SeekBar) findViewById(R.id.sb_bet_dialog_rebate);
        float range = builder.maxPrize - builder.minPrize;
        // The slider appears only when rebate display is on, maxPrize is positive, and maxPrize is
        // above minPrize.
        boolean adjustable = builder.showRebate && range > 0 && builder.maxPrize > 0;
        rebateBar.setVisibility(adjustable ? View.VISIBLE : View.GONE);
        rebateBar.setMax(SLIDER_STEPS);
        // A preset odds value wins. Without one, the dialog starts at the highest odds.
        odds = builder.odds > 0 ? builder.odds : builder.maxPrize;
        rebate = (float) builder.rebate;
        if (adjustable) {
            // Places the knob to match the starting odds. For example, max 1.98, min 1.80 and odds
            // 1.89 give 0.09 / 0.18 × 100 = 50. The rebate keeps the builder's value until the
            // knob is moved.
            rebateBar.setProgress(Math.round((builder.maxPrize - odds) / range * SLIDER_STEPS));
            // The listener is attached after setProgress, so that initial call does not replace
            // the builder's odds and rebate with values derived from the slider.
            rebateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // All the way left gives the highest odds and no rebate; all the way right
                    // the lowest odds and the whole difference as rebate, in percent.
                    odds = builder.maxPrize - range * progress / SLIDER_STEPS;
                    // Continuing the example, progress 50 gives odds 1.98 − 0.09 = 1.89 and a
                    // rebate of 0.09 / 1.98 × 100, which shows as 4.55%.
                    rebate = (builder.maxPrize - odds) / builder.maxPrize * 100f;
                    updateOdds();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // The odds line is hidden when odds is not positive, for example with no preset odds and a
        // maxPrize of 0.
        oddsView.setVisibility(odds > 0 ? View.VISIBLE : View.GONE);
        updateOdds();
        updateTotal();

        // The share box and the quick-bet button appear only in the flag variant. The quick-bet
        // listener is still attached, but its view is gone.
        shareBox.setVisibility(builder.flag ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_bet_dialog_quick).setVisibility(builder.flag ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_bet_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_bet_dialog_confirm).setOnClickListener(v -> {
            // readUnitPrize has already shown a toast when it returns 0, so in that case the
            // dialog just stays open.
            long unitPrize = readUnitPrize();
            if (unitPrize > 0) {
                dismiss();
                if (builder.callback != null) {
                    // Both methods are called, in this order. The detailed one also carries
                    // showDiv and does nothing unless it is overridden.
                    builder.callback.onConfirm(odds, unitPrize, rebate);
                    builder.callback.onConfirmDetailed(builder.showDiv, odds, unitPrize, rebate);
                }
            }
        });
        findViewById(R.id.tv_bet_dialog_quick).setOnClickListener(v -> {
            long unitPrize = readUnitPrize();
            if (unitPrize > 0) {
                dismiss();
                if (builder.callback != null) {
                    // Passes whether the share box is ticked, together with the same odds, price
                    // and rebate.
                    builder.callback.onQuickConfirm(shareBox.isChecked(), odds, unitPrize, rebate);
                }
            }
        });
    }

    /**
     * The unit price in hundredths, or 0 (with a toast) when it is missing or does not fit the
     * balance.
     */
    private long readUnitPrize() {
        String text = priceInput.getText().toString().trim();
        long unitPrize = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                // Converted exactly with BigDecimal, so "2.5" becomes 250. Digits past the second
                // decimal are dropped by longValue, so "0.005" becomes 0 and is refused. Text that
                // is not a number, such as ".", also ends as 0.
                unitPrize = new BigDecimal(text).movePointRight(2).longValue();
            } catch (NumberFormatException e) {
                unitPrize = 0;
            }
        }
        if (unitPrize <= 0) {
            ToastUtils.show("请输入单注金额");
            return 0;
        }
        // Compared in hundredths. A price of 250 with 4 bets makes 1000, which fails against a
        // balance of 9.99 (999) and passes at 10.00.
        if (unitPrize * builder.betCount > builder.balance * 100) {
            ToastUtils.show("余额不足以支付！");
            return 0;
        }
        return unitPrize;
    }

    private void updateOdds() {
        // Odds are shown to three decimals and the rebate to two. The rebate is left out when
        // showRebate is off.
        oddsView.setText(builder.showRebate
                ? String.format(Locale.CHINA, "赔率：%.3f  返点：%.2f%%", odds, rebate)
                : String.format(Locale.CHINA, "赔率：%.3f", odds));
    }

    private void updateTotal() {
        String text = priceInput.getText().toString().trim();
        double price = 0;
        try {
            // Parses the price as a double without the checks or toasts of readUnitPrize, so
            // typing never shows a message. Text that cannot be parsed shows a total of 0.00.
            price = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException ignored) {
        }
        // For example, 2.5 with 4 bets shows 10.00.
        totalView.setText(String.format(Locale.CHINA, "合计：%.2f元", price * builder.betCount));
    }

    /**
     * Not final in maxPrize because setMaxPrize can replace the value given to the constructor.
     * showDiv is only passed through to onConfirmDetailed.
     */
    public static class BetDialogBuilder {
        private final Activity activity;
        private float maxPrize;
        private final float minPrize;
        private final boolean showDiv;
        private float balance;
        private double rebate;
        private float odds;
        private int betCount;
        private long unitPrize;
        /**
         * On unless it is turned off. With it off, the slider stays hidden and the rebate is left
         * out of the odds line.
         */
        private boolean showRebate = true;
        private boolean flag;
        private BetDialogCallback callback;

        public BetDialogBuilder(Activity activity, float maxPrize, float minPrize, boolean showDiv) {
            this.activity = activity;
            this.maxPrize = maxPrize;
            this.minPrize = minPrize;
            this.showDiv = showDiv;
        }

        public BetDialogBuilder setBalance(float balance) {
            this.balance = balance;
            return this;
        }

        public BetDialogBuilder setRebate(double rebate) {
            this.rebate = rebate;
            return this;
        }

        public BetDialogBuilder setOdds(float odds) {
            this.odds = odds;
            return this;
        }

        public BetDialogBuilder setBetCount(int betCount) {
            this.betCount = betCount;
            return this;
        }

        public BetDialogBuilder setUnitPrize(long unitPrize) {
            this.unitPrize = unitPrize;
            return this;
        }

        public BetDialogBuilder setMaxPrize(double maxPrize) {
            this.maxPrize = (float) maxPrize;
            return this;
        }

        public BetDialogBuilder setCallback(BetDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public BetDialogBuilder setShowRebate(boolean showRebate) {
            this.showRebate = showRebate;
            return this;
        }

        /**
         * True for the quick-bet variant.
         */
        public BetDialogBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public BetDialog build() {
            return new BetDialog(this);
        }
    }

    /**
     * Only onConfirm has to be written. The other two are empty by default, so an implementer
     * overrides just the paths it uses.
     */
    public interface BetDialogCallback {
        void onConfirm(float odds, long unitPrize, float rebate);

        default void onConfirmDetailed(boolean showDiv, float odds, long unitPrize, float rebate) {
        }

        default void onQuickConfirm(boolean share, float odds, long unitPrize, float rebate) {
        }
    }
}
