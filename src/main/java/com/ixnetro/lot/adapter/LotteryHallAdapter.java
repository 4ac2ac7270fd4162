/*
 * Binds draw-result rows: each row shows a lottery name, an issue, a draw time and the winning
 * numbers as a row of inflated ball views inside a LotteryNumViewGroup. bindItem clears that
 * group, checks that the number string holds only digits and commas, and then adds one view per
 * number, handing each to a helper chosen by type. lhc adds a zodiac line and a separator before
 * the last ball, and touzi shows dice faces followed by a sum. pcdd puts separators before the
 * last two numbers and ends with the sum and its size and parity. Payload updates never rebind;
 * only an empty payload list triggers a full bind.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.view.composite.LotteryNumViewGroup;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 开奖大厅适配器
 */

public class LotteryHallAdapter extends BaseQuickAdapter<LotteryLuckyNumModel, BaseViewHolder> {

    protected LotteryHallAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryLuckyNumModel item) {
        bindItem(helper, item);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // All binds are routed to refreshPartial, which ignores non-empty payloads.
        refreshPartial(holder, position, payloads);
    }

    protected void bindItem(BaseViewHolder helper, LotteryLuckyNumModel item) {
        helper.setText(R.id.tv_open_name, item.name);
        // The issue label is the prefix string, then the issue, then the suffix string.
        helper.setText(R.id.tv_open_issue, mContext.getString(R.string.lot_order).concat(item.issue).concat(mContext.getString(R.string.lot_issue)));
        helper.setText(R.id.tv_open_time, item.time);
        String[] numbers = item.number.split(",");
        ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).removeAllViews();
        // Only digits and commas pass, e.g. "3,5,6"; letters, spaces or an empty string skip all
        // number views.
        if (!TextUtils.isEmpty(item.number) && Pattern.matches("^[\\d,]+$", item.number)) {
            for (int i = 0; i < numbers.length; i++) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.open_result, null);
                TextView open_result = (TextView) v.findViewById(R.id.tv_op_result);
                TextView open_zodiac = (TextView) v.findViewById(R.id.tv_op_zodiac);
                if ("lhc".equals(item.type)) {
                    bindLhc(helper, v, open_result, open_zodiac, numbers, i);
                } else if ("touzi".equals(item.type)) {
                    open_result.setText("");
                    open_zodiac.setVisibility(View.GONE);
                    bindTouzi(helper, numbers, i, v, open_result);
                } else if ("pcdd".equals(item.type)) {
                    open_result.setText(numbers[i]);
                    open_zodiac.setVisibility(View.GONE);
                    bindPcdd(helper, numbers, i, v);
                } else {
                    open_result.setText(numbers[i]);
                    open_zodiac.setVisibility(View.GONE);
                    ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(v);
                }
            }
        }
    }

    public void refreshPartial(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // The two-argument call is the base bind, which ends in convert and bindItem.
            onBindViewHolder(holder, position);
        }
    }

    private void bindTouzi(BaseViewHolder helper, String[] numbers, int i, View v, TextView open_result) {
        // Each dice value from 1 to 6 picks its face image over the cleared text; any other value
        // leaves the background as inflated.
        switch (numbers[i]) {
            case "1":
                open_result.setBackgroundResource(R.drawable.k3_rs_v1);
                break;
            case "2":
                open_result.setBackgroundResource(R.drawable.k3_rs_v2);
                break;
            case "3":
                open_result.setBackgroundResource(R.drawable.k3_rs_v3);
                break;
            case "4":
                open_result.setBackgroundResource(R.drawable.k3_rs_v4);
                break;
            case "5":
                open_result.setBackgroundResource(R.drawable.k3_rs_v5);
                break;
            case "6":
                open_result.setBackgroundResource(R.drawable.k3_rs_v6);
                break;
        }
        ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(v);
        // After the last die the values are summed, e.g. "3,5,6" gives 14, and a plus view showing
        // that sum is appended.
        if (i == numbers.length - 1) {
            int value = 0;
            for (int j = 0; j < numbers.length; j++) {
                value = value + parseNumber(numbers[j]);
            }
            View s_result = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            ((TextView) s_result.findViewById(R.id.tv_plus)).setText("  和值：".concat(String.valueOf(value)));
            ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(s_result);
        }
    }

    private void bindPcdd(BaseViewHolder helper, String[] numbers, int i, View v) {
        // Separators go before the second-to-last and the last number, so "1,2,3" is laid out as
        // 1, separator, 2, separator, 3, then the sum view.
        if (i == numbers.length - 2) {
            View sr = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(sr);
        } else if (i == numbers.length - 1) {
            View sr = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(sr);
        }
        ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(v);
        if (i == numbers.length - 1) {
            View s_result = LayoutInflater.from(mContext).inflate(R.layout.open_result_sum, null);
            TextView result_sum = (TextView) s_result.findViewById(R.id.tv_result_sum);
            TextView sum_type = (TextView) s_result.findViewById(R.id.tv_sum_type);
            int value = 0;
            for (int j = 0; j < numbers.length; j++) {
                value = value + parseNumber(numbers[j]);

            }


            // Sums below 14 count as small and 14 or more as big; odd sums are single and even
            // sums double. E.g. 1+2+3 = 6 gives small plus double, and 2+5+7 = 14 gives big plus
            // double.
            String b = value < 14 ? mContext.getString(R.string.bet_small) : mContext.getString(R.string.bet_big);
            String s = value % 2 != 0 ? mContext.getString(R.string.bet_single) : mContext.getString(R.string.bet_double);
            sum_type.setText(b.concat(s));

            result_sum.setText(String.valueOf(value));
            // The sum ball's background comes from LotteryUtils.getBallCircleRes, with the sum
            // passed as text.
            result_sum.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(value), true));
            ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(s_result);
        }
    }

    private void bindLhc(BaseViewHolder helper, View v, TextView open_result, TextView open_zodiac, String[] numbers, int i) {
        open_result.setText(numbers[i]);
        // Ball background, zodiac text and zodiac colour all come from LotteryUtils, keyed by the
        // number string.
        open_result.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(numbers[i]));
        open_zodiac.setVisibility(View.VISIBLE);
        open_zodiac.setText(LotteryUtils.formatBallNumber(mContext, numbers[i]));
        open_zodiac.setTextColor(mContext.getResources().getColor(LotteryUtils.getBallColorRes(numbers[i])));
        // A separator view is added before the last ball, so seven numbers show as six balls, a
        // separator and the seventh.
        if (i == numbers.length - 1) {
            View sr = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(sr);
        }
        ((LotteryNumViewGroup) helper.getView(R.id.lvg_lottery_number)).addView(v);
    }


    /**
     * Unparseable parts count as 0, e.g. the empty part in "1,,2" or a digit run too long for an
     * int; this keeps the sum loops from throwing.
     */
    private int parseNumber(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

}
