/*
 * Fills container views with lottery draw results in per-game layouts, through one lazily created
 * shared instance. Every render method first removes the parent's children. The number renderers
 * split a comma-separated string, write the entries into TextViews found by fixed ids or by ids
 * named "tv_op_number" plus a 1-based position, color them through LotteryUtils and add the result
 * to the parent. The sums shown by renderPcddNumbers and renderK3Numbers rely on parseNumber,
 * which counts unparseable entries as 0.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryModel;

/**
 * Description:开奖号码视图渲染
 */

public class LotteryNumberRenderer {
    private LotteryNumberRenderer() {

    }

    /**
     * The holder class is initialized, and INSTANCE created, only on the first getInstance call.
     * JVM class initialization makes that creation happen once across threads.
     */
    private static final class InstanceHolder {
        static LotteryNumberRenderer INSTANCE = new LotteryNumberRenderer();
    }

    public static LotteryNumberRenderer getInstance() {
        return LotteryNumberRenderer.InstanceHolder.INSTANCE;
    }

    /**
     * Shows the first three numbers and the sum of all of them. For "3,5,8" the sum view reads 16
     * and takes its background from getBallCircleRes("16", true). Fewer than three entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public void renderPcddNumbers(Context context, ViewGroup parent, LotteryModel model) {
        String[] numbersArr = model.lastLuckyNumbers.split(",");
        int total = 0;
        for (String number : numbersArr) {
            total += parseNumber(number);
        }
        parent.removeAllViews();
        // Inflating with a null root drops the layout's own root layout parameters, so addView
        // applies the parent's defaults.
        View openNumView = LayoutInflater.from(context).inflate(R.layout.layout_open_numbers_pcdd, null);
        TextView numberOne = openNumView.findViewById(R.id.tv_op_number1);
        numberOne.setText(numbersArr[0]);
        TextView numberTwo = openNumView.findViewById(R.id.tv_op_number2);
        numberTwo.setText(numbersArr[1]);
        TextView numberThree = openNumView.findViewById(R.id.tv_op_number3);
        numberThree.setText(numbersArr[2]);
        TextView totalSum = openNumView.findViewById(R.id.tv_op_sum);
        totalSum.setText(String.valueOf(total));
        totalSum.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(total), true));
        parent.addView(openNumView);
    }

    /**
     * Each number becomes its own 20 dp square view with 2 dp side margins, followed by a gray sum
     * line. For example, "3,4,6" gives three faces and the line "  和值：13".
     */
    public void renderK3Numbers(Context context, ViewGroup parent, LotteryModel model) {
        parent.removeAllViews();
        String[] nums = model.lastLuckyNumbers.split(",");
        int sum = 0;
        TextView itemView;
        // A single LayoutParams object is shared by every die view added in the loop.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 20.0F),
                DensityUtils.dip2px(context, 20.0F));
        lp.setMargins(DensityUtils.dip2px(context, 2.0F), 0, DensityUtils.dip2px(context, 2.0F), 0);

        for (int i = 0; i < nums.length; i += 1) {
            sum += parseNumber(nums[i]);
            itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.open_result_num, null);
            // Only the exact strings "1" to "6" pick a face drawable. Any other entry, such as "7"
            // or " 3", keeps the layout's default background but still passes through parseNumber
            // for the sum.
            switch (nums[i]) {
                case "1":
                    itemView.setBackgroundResource(R.drawable.k3_rs_v1);
                    break;

                case "2":
                    itemView.setBackgroundResource(R.drawable.k3_rs_v2);
                    break;

                case "3":
                    itemView.setBackgroundResource(R.drawable.k3_rs_v3);
                    break;

                case "4":
                    itemView.setBackgroundResource(R.drawable.k3_rs_v4);
                    break;

                case "5":
                    itemView.setBackgroundResource(R.drawable.k3_rs_v5);
                    break;

                case "6":
                    itemView.setBackgroundResource(R.drawable.k3_rs_v6);
                    break;
            }
            parent.addView(itemView, lp);
        }
        View sumView = LayoutInflater.from(context).inflate(R.layout.open_result_plus, null);
        TextView itemSum = (TextView) sumView.findViewById(R.id.tv_plus);

        itemSum.setText("  和值：" + String.valueOf(sum));
        itemSum.setTextColor(ContextCompat.getColor(context, R.color.tv_gray));
        parent.addView(sumView);
    }

    /**
     * Numbers map to views by position: the i-th entry goes to the view whose id is named
     * tv_op_number(i+1), looked up at run time. Each ball drawable is chosen per number by
     * getPk10BallRes.
     */
    public void renderPk10Numbers(Context context, LinearLayout parent, String numbers) {
        parent.removeAllViews();
        View openNumView = LayoutInflater.from(context).inflate(R.layout.layout_open_numbers_pk10, null);
        String[] nums = numbers.split(",");
        TextView itemView;
        for (int i = 0; i < nums.length; i += 1) {
            itemView = (TextView) openNumView.findViewById(context.getResources().getIdentifier("tv_op_number" + (i + 1), "id", context.getPackageName()));
            itemView.setText(nums[i]);
            itemView.setBackground(ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(nums[i])));
        }
        parent.addView(openNumView);
    }

    /**
     * Only the first three entries are shown; extra entries are ignored, and fewer than three
     * throw.
     */
    public void render3dNumbers(Context context, LinearLayout parent, String numbers) {
        parent.removeAllViews();
        View openNumView = LayoutInflater.from(context).inflate(R.layout.layout_open_numbers_3d, null);
        String[] nums = numbers.split(",");
        TextView itemView = openNumView.findViewById(R.id.tv_op_number1);
        itemView.setText(nums[0]);

        itemView = openNumView.findViewById(R.id.tv_op_number2);
        itemView.setText(nums[1]);

        itemView = openNumView.findViewById(R.id.tv_op_number3);
        itemView.setText(nums[2]);
        parent.addView(openNumView);
    }

    /**
     * Works like render3dNumbers, with five positions.
     */
    public void renderSscNumbers(Context context, LinearLayout parent, String numbers) {
        parent.removeAllViews();
        View openNumView = LayoutInflater.from(context).inflate(R.layout.layout_open_numbers_ssc, null);
        String[] nums = numbers.split(",");
        TextView itemView = openNumView.findViewById(R.id.tv_op_number1);
        itemView.setText(nums[0]);

        itemView = openNumView.findViewById(R.id.tv_op_number2);
        itemView.setText(nums[1]);

        itemView = openNumView.findViewById(R.id.tv_op_number3);
        itemView.setText(nums[2]);

        itemView = openNumView.findViewById(R.id.tv_op_number4);
        itemView.setText(nums[3]);

        itemView = openNumView.findViewById(R.id.tv_op_number5);
        itemView.setText(nums[4]);
        parent.addView(openNumView);
    }

    /**
     * Replaces the parent's content with a single red text line instead of number views.
     */
    public void renderPlusText(Context context, LinearLayout parent, String plusText) {
        parent.removeAllViews();
        View sumView = LayoutInflater.from(context).inflate(R.layout.open_result_plus, null);
        TextView itemSum = (TextView) sumView.findViewById(R.id.tv_plus);

        itemSum.setText(plusText);
        itemSum.setTextColor(ContextCompat.getColor(context, R.color.tv_red));
        parent.addView(sumView);
    }

    /**
     * Each entry gets a pressed-style ball by position, as in renderPk10Numbers. The seventh
     * entry, at index 6, also sets the zodiac label, which is shown in parentheses and colored by
     * that ball, so at least seven entries are needed.
     */
    public void renderLhcNumbers(Context context, LinearLayout parent, String numbers) {
        parent.removeAllViews();
        View openNumView = LayoutInflater.from(context).inflate(R.layout.layout_open_numbers_lhc, null);
        String[] nums = numbers.split(",");
        TextView itemView;
        for (int i = 0; i < nums.length; i += 1) {
            itemView = (TextView) openNumView.findViewById(context.getResources().getIdentifier("tv_op_number" + (i + 1), "id", context.getPackageName()));
            itemView.setText(nums[i]);
            itemView.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(nums[i]));
        }
        String zodiac = LotteryUtils.formatBallNumber(context, nums[6]);
        TextView zodiacView = (TextView) openNumView.findViewById(R.id.tv_zodiac);
        zodiacView.setText(String.format("(%s)", zodiac));
        zodiacView.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(nums[6])));
        parent.addView(openNumView);
    }


    /**
     * Returns 0 instead of throwing for text that Integer.parseInt rejects, including padded
     * entries, so "2, 4" sums to 2 rather than 6.
     */
    private int parseNumber(String number) {
        int ret = 0;
        try {
            ret = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
