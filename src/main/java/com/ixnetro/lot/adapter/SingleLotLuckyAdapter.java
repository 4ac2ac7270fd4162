/*
 * Shows lottery draw results: an issue label, the draw time, and a row of result views built at
 * bind time inside a LotteryNumViewGroup from a comma-separated number string. The model's type
 * picks the style. "lhc" shows balls with zodiac labels, "touzi" shows dice faces plus their sum,
 * "pcdd" shows numbers joined by plus views followed by a sum with big/small and odd/even labels,
 * and anything else shows plain numbers. convert calls each helper once per number with index j,
 * and the helpers add extra views when j reaches the last or second-to-last index, so the order of
 * the calls matters.
 */
package com.ixnetro.lot.adapter;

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

public class SingleLotLuckyAdapter extends BaseQuickAdapter<LotteryLuckyNumModel, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder holder,  LotteryLuckyNumModel model) {

        // The label is lot_order, then the issue, then lot_issue. A null issue throws
        // NullPointerException from concat.
        holder.setText(R.id.tv_open_issue, mContext.getString(R.string.lot_order).concat(model.issue).concat(mContext.getString(R.string.lot_issue)));
        holder.setText(R.id.tv_open_time, model.time);

        // Cleared first because rows are recycled and views would otherwise pile up across binds.
        // When number is empty or null, the container stays empty.
        LotteryNumViewGroup opResContainerView = holder.getView(R.id.lvg_lottery_number);
        opResContainerView.removeAllViews();
        if(!TextUtils.isEmpty(model.number)) {
            // For example, "3,5,6" splits into three entries, and each gets its own open_result
            // view inflated without a parent.
            String[] numbers = model.number.split(",");
            for(int j = 0; j < numbers.length; j++) {
                View opResView = LayoutInflater.from(mContext).inflate(R.layout.open_result, null);
                TextView tvOpResView = (TextView)opResView.findViewById(R.id.tv_op_result);
                TextView tvOpResZodiac = (TextView)opResView.findViewById(R.id.tv_op_zodiac);
                if ("lhc".equals(model.type)) {
                    addLhcResult(opResContainerView, opResView, tvOpResView, tvOpResZodiac, numbers, j);
                } else if ("touzi".equals(model.type)) {
                    // Dice show a face image as the background, so the number text is cleared.
                    tvOpResView.setText("");
                    tvOpResZodiac.setVisibility(View.GONE);
                    addDiceResult(opResContainerView, numbers, j, opResView, tvOpResView);
                } else if ("pcdd".equals(model.type)) {
                    // pcdd keeps the number as text, while its plus and sum views come from
                    // addPcddResult.
                    tvOpResView.setText(numbers[j]);
                    tvOpResZodiac.setVisibility(View.GONE);
                    addPcddResult(opResContainerView, numbers, j, opResView);
                } else {
                    tvOpResView.setText(numbers[j]);
                    tvOpResZodiac.setVisibility(View.GONE);
                    opResContainerView.addView(opResView);
                }
            }
        }
    }

    /**
     * "1" to "6" map to face drawables; any other string keeps the inflated background. After the
     * last die a sum view is added. For example, "1,3,6" ends with "  和值：10".
     */
    private void addDiceResult(LotteryNumViewGroup opResContainerView, String[] numbers, int j, View opResView, TextView tvOpResView) {
        switch(numbers[j]) {
            case "1":
                tvOpResView.setBackgroundResource(R.drawable.k3_rs_v1);
                break;
            case "2":
                tvOpResView.setBackgroundResource(R.drawable.k3_rs_v2);
                break;
            case "3":
                tvOpResView.setBackgroundResource(R.drawable.k3_rs_v3);
                break;
            case "4":
                tvOpResView.setBackgroundResource(R.drawable.k3_rs_v4);
                break;
            case "5":
                tvOpResView.setBackgroundResource(R.drawable.k3_rs_v5);
                break;
            case "6":
                tvOpResView.setBackgroundResource(R.drawable.k3_rs_v6);
                break;
        }
        opResContainerView.addView(opResView);

        if (j == numbers.length - 1) {
            // The sum is computed only once, at the final index, over all the numbers, with
            // unparsable entries counting as 0.
            int sumDiceNums = 0;
            for (int k = 0; k < numbers.length; k++) {
                sumDiceNums += parseNumber(numbers[k]);
            }
            View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            TextView tvDiceValue = (TextView) plusView.findViewById(R.id.tv_plus);
            tvDiceValue.setText("  和值：".concat(String.valueOf(sumDiceNums)));
            opResContainerView.addView(plusView);
        }
    }

    /**
     * A plus view goes before each of the last two numbers, and a sum view follows the last one.
     * For example, "3,5,6" becomes 3, +, 5, +, 6, then 14.
     */
    private void addPcddResult(LotteryNumViewGroup opResContainerView, String[] numbers, int j, View opResView) {
        if(j == numbers.length - 2) {
            View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            opResContainerView.addView(plusView);
        } else if(j == numbers.length - 1) {
            View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            opResContainerView.addView(plusView);
        }
        opResContainerView.addView(opResView);

        if(j == numbers.length - 1) {
            View sumView = LayoutInflater.from(mContext).inflate(R.layout.open_result_sum, null);
            TextView tvSum = (TextView)sumView.findViewById(R.id.tv_result_sum);
            TextView tvSumType = (TextView)sumView.findViewById(R.id.tv_sum_type);
            int sumOp = 0;
            for(int k = 0; k < numbers.length; k++) {
                sumOp += parseNumber(numbers[k]);
            }
            String big = mContext.getString(R.string.bet_big);
            String small = mContext.getString(R.string.bet_small);
            String single = mContext.getString(R.string.bet_single);
            String doub = mContext.getString(R.string.bet_double);
            // Sums below 14 are small and 14 or above are big; odd sums are single and even ones
            // double. So 14 gives big plus double, and 13 gives small plus single.
            String sumTypeTxt = (sumOp < 14 ? small : big)
                    .concat((sumOp % 2 != 0 ? single : doub));
            tvSumType.setText(sumTypeTxt);
            tvSum.setText(String.valueOf(sumOp));
            // The sum's ball background is chosen by LotteryUtils from the sum as a string.
            tvSum.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(sumOp), true));
            opResContainerView.addView(sumView);
        }
    }

    /**
     * Each ball gets its number, a background, zodiac text and a zodiac colour from LotteryUtils.
     * A plus view is inserted only before the final ball, so seven numbers show as six balls, a
     * plus, then the seventh.
     */
    private void addLhcResult(LotteryNumViewGroup opResContainerView, View opResView, TextView tvOpResView, TextView tvOpResZodiac, String[] numbers, int j) {
        tvOpResView.setText(numbers[j]);
        tvOpResView.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(numbers[j]));
        tvOpResZodiac.setVisibility(View.VISIBLE);
        tvOpResZodiac.setText(LotteryUtils.formatBallNumber(mContext, numbers[j]));
        tvOpResZodiac.setTextColor(mContext.getResources().getColor(LotteryUtils.getBallColorRes(numbers[j])));
        if(j == numbers.length - 1) {
            View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
            opResContainerView.addView(plusView);
        }
        opResContainerView.addView(opResView);

    }

    /**
     * Non-numeric input is printed and treated as 0. For example, "a" adds nothing to a sum.
     */
    private int parseNumber(String number){
        int num = 0;
        try {
            num = Integer.parseInt(number);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * The constructor is protected and passes 0 as the layout id with no data list, so only
     * subclasses and classes in this package can create the adapter this way.
     */
    protected SingleLotLuckyAdapter() {
        super(0);
    }
}
