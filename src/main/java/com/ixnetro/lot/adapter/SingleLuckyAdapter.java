/*
 * Binds each row of a draw-results list by inflating a detail layout chosen from the lottery
 * class. It fills that layout from the draw's comma-separated numbers, adding derived labels such
 * as sums, big/small, odd/even, dragon/tiger, spans, pair types, ball colors and zodiac text.
 * render picks a renderer by substring tests on playWay.lotteryClassName. Each renderer then
 * branches on playWay.lotteryMethodName, or on topPlayName for SixMark, to decide which positions
 * stay highlighted and which result labels show. All rows share the single playWay field, so it
 * must be set before rows are bound. Every renderer empties the row's container_result_content
 * before adding its freshly inflated view, so a recycled row keeps no old children.
 */
package com.ixnetro.lot.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.util.LotteryUtils;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Rows use R.layout.item_open_rts, whose container_result_content FrameLayout receives the
 * per-lottery detail view. Draw numbers come from item.number, the issue label from item.issue,
 * and the white/gray stripe from item.index rather than the adapter position.
 */
public class SingleLuckyAdapter extends BaseQuickAdapter<LotteryLuckyNumModel, BaseViewHolder> {

    /**
     * The list is handed to BaseQuickAdapter as its data; playWay stays null until setPlayWay is
     * called.
     */
    public SingleLuckyAdapter(List<LotteryLuckyNumModel> items) {
        super(R.layout.item_open_rts, items);
    }

    /**
     * Read by every renderer for lotteryClassName, lotteryMethodName and topPlayName. A null value
     * makes render throw, and that exception is caught and printed there.
     */
    private PlayWayModel playWay;

    /**
     * Only stores the reference; rows that are already bound are not redrawn by this call.
     */
    public void setPlayWay(PlayWayModel playWay) {
        this.playWay = playWay;
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryLuckyNumModel item) {
        // All binding goes through render, which is protected so a subclass can replace it.
        render(helper, item);
    }

    protected void render(BaseViewHolder helper, LotteryLuckyNumModel item) {
        // Any runtime exception below is printed and binding stops where it failed, leaving the
        // row partly filled. Causes include a null playWay, fewer numbers than a renderer indexes,
        // or a missing view id.
        try {
            if (item == null) return;
            int position = item.index;
            //开奖号码
            String[] number = item.number.split(",");
            // The first matching substring wins, so the order of these tests matters. A class name
            // matching none of them leaves container_result_content exactly as it was before this
            // bind.
            String lotteryClassName = playWay.lotteryClassName;
            if (lotteryClassName.contains("QuickThree")) {
                // Only the K3 renderer takes the pre-split array; the others receive the raw
                // string and split it themselves.
                renderK3(item, number, helper, position);
            } else if (lotteryClassName.contains("SixMark")) {
                renderLhc(item, item.number, helper, position);
            } else if (lotteryClassName.contains("PCEggs") || lotteryClassName.contains("Luck28")) {
                renderPcdd(item, item.number, helper, position);
            } else if (lotteryClassName.contains("PK10")) {
                renderPk10(item, item.number, helper, position);
            } else if (lotteryClassName.contains("FrequentLottery")) {
                renderFrequent(item, item.number, helper, position);
            } else if (lotteryClassName.contains("ElevenPickFive")) {
                renderElevenPickFive(item, item.number, helper, position);
            } else if (lotteryClassName.contains("ThreeD") || lotteryClassName.contains("ArrangeThree")
                    || lotteryClassName.contains("FrequentHappy")) {
                render3d(helper, item, item.number, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns 0 for anything Integer.parseInt rejects, including null, an empty string or text
     * with spaces. For example, " 5" gives 0, while "05" gives 5, so sums and comparisons quietly
     * count bad entries as zero.
     */
    private int toInt(String num) {
        int result = 0;
        try {
            result = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles three modes. dragonTiger shows all ten numbers with the first and last in red and
     * compares them. attribute or sum shows the first two in red with their sum, big/small and
     * odd/even. Every other method hides the result area and either reds the first one to three
     * numbers or draws colored balls.
     */
    private void renderPk10(LotteryLuckyNumModel item, String openNumber, BaseViewHolder helper, int position) {
        // Inflated with no parent, so the root's XML layout params are not applied; the container
        // supplies its own defaults when the view is added.
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_open_dialog_pk10, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        // container_shape holds the three result labels; only the final else branch hides it.
        View bg = detailView.findViewById(R.id.container_shape);
        // Even index gives white and odd gives divider gray; for example, index 3 gives gray.
        detailView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.divider_gray);

        String[] number = openNumber.split(",");

        ((TextView) detailView.findViewById(R.id.tv_opened_issue)).setText(item.issue);
        TextView first = detailView.findViewById(R.id.tv_opened_first);
        TextView second = detailView.findViewById(R.id.tv_opened_second);
        TextView third = detailView.findViewById(R.id.tv_opened_third);
        // dragonTiger is tested before attribute/sum, so a method name containing both takes this
        // branch.
        if (playWay.lotteryMethodName.contains("dragonTiger")) {
            TextView tvOpNumbers = new TextView(mContext);
            tvOpNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvOpNumbers.setTextColor(Color.BLACK);
            tvOpNumbers.setGravity(Gravity.CENTER);
            FlexboxLayout layout = detailView.findViewById(R.id.layout_open_numbers_pk10);
            layout.removeAllViews();
            layout.addView(tvOpNumbers);
            // formatTenNumbers indexes positions 0 to 9, so this path needs at least ten numbers.
            tvOpNumbers.setText(Html.fromHtml(formatTenNumbers(openNumber)));
            // Compares the first and last positions; for example, first 3 and last 8 gives 虎, and
            // equal values give 平局.
            String dt = getDragonTiger(number[0], number[number.length - 1]);
            first.setText(dt);
            // The label's background comes from getLabelBackground, so 龙 gets the red shape and 虎
            // the small/single shape.
            first.setBackgroundResource(getLabelBackground(dt));
            //隐藏二和三
            second.setVisibility(View.GONE);
            third.setVisibility(View.GONE);
        } else if (playWay.lotteryMethodName.contains("attribute") || playWay.lotteryMethodName.contains("sum")) {
            TextView tvOpNumbers = new TextView(mContext);
            tvOpNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvOpNumbers.setTextColor(Color.BLACK);
            tvOpNumbers.setGravity(Gravity.CENTER);
            FlexboxLayout layout = detailView.findViewById(R.id.layout_open_numbers_pk10);
            layout.removeAllViews();
            layout.addView(tvOpNumbers);
            // Only positions 0 and 1 are wrapped by highlightRed; the rest are plain and followed
            // by a space.
            tvOpNumbers.setText(Html.fromHtml(formatPartial(openNumber, 0, 2)));
            //显示前两个号码的和
            //一
            first.setBackground(null);
            // The first label shows a raw number rather than a tag, so its shape is cleared and
            // the text is drawn red instead.
            first.setTextColor(ContextCompat.getColor(mContext, R.color.tv_red));

            // Example: "7,5,..." sums to 12, giving 大 and 双. 3 to 11 is small and 12 to 19 big, so
            // 12 is the smallest big sum.
            int sum = 0;
            for (int i = 0; i < 2; i++) {
                sum += toInt(number[i]);
            }
            first.setText(String.valueOf(sum));
            //二 大小
            String bs = sum > 11 ? "大" : "小";
            second.setText(bs);
            second.setBackgroundResource(getLabelBackground(bs));
            //三 单双
            String ds = sum % 2 == 0 ? "双" : "单";
            third.setText(ds);
            third.setBackgroundResource(getLabelBackground(ds));
        } else {
            //隐藏结果区域
            bg.setVisibility(View.GONE);

            if (playWay.lotteryMethodName.contains("before1")) {
                TextView tvOpNumbers = new TextView(mContext);
                // setTextSize with one argument is in SP, while the branches above pass DIP
                // explicitly.
                tvOpNumbers.setTextSize(13);
                tvOpNumbers.setTextColor(Color.BLACK);
                tvOpNumbers.setGravity(Gravity.CENTER);
                FlexboxLayout layout = detailView.findViewById(R.id.layout_open_numbers_pk10);
                layout.removeAllViews();
                layout.addView(tvOpNumbers);
                // before1 is tested first, so the number of red leading positions is one, two or
                // three, following the first of before1, before2 and before3 found.
                tvOpNumbers.setText(Html.fromHtml(formatPartial(openNumber, 0, 1)));
            } else if (playWay.lotteryMethodName.contains("before2")) {
                TextView tvOpNumbers = new TextView(mContext);
                tvOpNumbers.setTextSize(13);
                tvOpNumbers.setTextColor(Color.BLACK);
                tvOpNumbers.setGravity(Gravity.CENTER);
                FlexboxLayout layout = detailView.findViewById(R.id.layout_open_numbers_pk10);
                layout.removeAllViews();
                layout.addView(tvOpNumbers);
                tvOpNumbers.setText(Html.fromHtml(formatPartial(openNumber, 0, 2)));
            } else if (playWay.lotteryMethodName.contains("before3")) {
                TextView tvOpNumbers = new TextView(mContext);
                tvOpNumbers.setTextSize(13);
                tvOpNumbers.setTextColor(Color.BLACK);
                tvOpNumbers.setGravity(Gravity.CENTER);
                FlexboxLayout layout = detailView.findViewById(R.id.layout_open_numbers_pk10);
                layout.removeAllViews();
                layout.addView(tvOpNumbers);
                tvOpNumbers.setText(Html.fromHtml(formatPartial(openNumber, 0, 3)));
            } else {
                //填充开奖号码
                fillNumbers(detailView, openNumber);
            }

        }
    }

    /**
     * Looks up tv_op_number1, tv_op_number2 and so on by name at runtime, so the layout needs one
     * such TextView per drawn number. If one is missing, the lookup returns no view, setText
     * throws, and render catches the exception. Each ball's drawable comes from
     * LotteryUtils.getPk10BallRes for that number's string.
     */
    private void fillNumbers(View detailView, String openNumber) {
        String[] number = openNumber.split(",");
        for (int i = 0; i < number.length; i++) {
            TextView numberTV = detailView.findViewById(mContext.getResources()
                    .getIdentifier("tv_op_number" + (i + 1), "id", mContext.getPackageName()));
            numberTV.setText(number[i]);
            //颜色
            numberTV.setBackground(ContextCompat.getDrawable(mContext,
                    LotteryUtils.getPk10BallRes(number[i])));
        }
    }


    /**
     * Three-number games. before2 keeps positions 0–1 highlighted, after2 keeps 1–2, and Sum keeps
     * all three and also shows their total; any other method keeps all three without a label.
     */
    private void render3d(BaseViewHolder helper, LotteryLuckyNumModel item, String openNumber, int position) {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_open_dialog_3d, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        detailView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.divider_gray);

        ((TextView) detailView.findViewById(R.id.tv_opened_issue)).setText(item.issue);
        LinearLayout bg = detailView.findViewById(R.id.container_shape);
        // Hidden by default and shown again only in the Sum branch.
        bg.setVisibility(View.GONE);
        // before2 and after2 are tested before Sum, so a name containing both goes to the
        // positional branch. The Sum test is case-sensitive.
        if (playWay.lotteryMethodName.contains("before2")) {
            fillNumbersRange(detailView, openNumber, 0, 2);
        } else if (playWay.lotteryMethodName.contains("after2")) {
            fillNumbersRange(detailView, openNumber, 1, 3);
        } else if (playWay.lotteryMethodName.contains("Sum")) {
            fillNumbersRange(detailView, openNumber, 0, 3);
            //开启背景
            bg.setVisibility(View.VISIBLE);
            TextView one = detailView.findViewById(R.id.tv_opened_first);
            TextView two = detailView.findViewById(R.id.tv_opened_second);
            TextView three = detailView.findViewById(R.id.tv_opened_third);
            // Only the first label is used, as plain black text without a shape.
            two.setVisibility(View.GONE);
            three.setVisibility(View.GONE);

            one.setBackground(null);
            one.setTextColor(ContextCompat.getColor(mContext, R.color.tv_black));
            //计算总和
            String[] nums = openNumber.split(",");
            int sum = 0;
            // Adds every drawn number, not just a window; for example, "1,5,9" gives 15.
            for (String s : nums) {
                sum += toInt(s);
            }
            one.setText(String.valueOf(sum));
        } else {
            fillNumbersRange(detailView, openNumber, 0, 3);
        }
    }


    /**
     * Shows the first three numbers and their sum as a ball, then big/small, odd/even and a zodiac
     * label for the sum. The sum adds every number in the string, while only the first three
     * number views are filled. Example: "3,6,5" sums to 14, which is above 13 and so gives 大, and
     * 14 is even, giving 双.
     */
    private void renderPcdd(LotteryLuckyNumModel item, String openNumber, BaseViewHolder helper, int position) {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_open_dialog_pcdd, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        detailView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.divider_gray);

        String[] number = openNumber.split(",");
        //总和
        int sum = 0;
        for (String s : number) {
            sum += toInt(s);
        }
        ((TextView) detailView.findViewById(R.id.tv_op_number1)).setText(number[0]);
        ((TextView) detailView.findViewById(R.id.tv_op_number2)).setText(number[1]);
        ((TextView) detailView.findViewById(R.id.tv_op_number3)).setText(number[2]);

        TextView sumTV = detailView.findViewById(R.id.tv_op_sum);
        sumTV.setText(String.valueOf(sum));
        // The sum ball's drawable comes from LotteryUtils.getBallCircleRes with the sum as a
        // string.
        sumTV.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(sum), true));

        ((TextView) detailView.findViewById(R.id.tv_opened_issue)).setText(item.issue);
        TextView sum_value = detailView.findViewById(R.id.tv_opened_first);
        TextView second = detailView.findViewById(R.id.tv_opened_second);
        TextView third = detailView.findViewById(R.id.tv_opened_third);
        // Each label first gets uniform auto-size with default bounds; the call after it replaces
        // those bounds.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(sum_value, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Auto-size runs from 8 to 11 in steps of 1.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sum_value, 8, 11, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(second, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(second, 8, 11, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(third, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(third, 8, 11, 1, TypedValue.COMPLEX_UNIT_SP);
        // 13 is the largest small sum and 14 the smallest big one.
        String bs = sum > 13 ? "大" : "小";
        second.setText(bs);
        second.setBackgroundResource(getLabelBackground(bs));
        String ds = sum % 2 == 0 ? "双" : "单";
        // Repeats the ds expression, so the text always matches the background chosen from ds.
        third.setText(sum % 2 == 0 ? "双" : "单");
        third.setBackgroundResource(getLabelBackground(ds));
        // The first slot shows getZodiacLabel(sum), not the sum itself, which already appears in
        // tv_op_sum; it reuses the sum ball's background.
        sum_value.setText(LotteryUtils.getZodiacLabel(sum));
        sum_value.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(sum), true));
    }

    /**
     * Five-position draws on the ssc layout with no result labels. The method name picks the
     * window that stays highlighted, and fillNumbersRange grays the positions outside it. before3
     * → [0,3), before2 → [0,2), middle3 → [1,4), middle2 → [1,3), after3 → [2,5), after2 → [3,5),
     * and anything else keeps all five.
     */
    private void renderElevenPickFive(LotteryLuckyNumModel item, String openNumber, BaseViewHolder helper, int position) {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_open_dialog_ssc, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        detailView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.divider_gray);


        ((TextView) detailView.findViewById(R.id.tv_opened_issue)).setText(item.issue);
        View bg = detailView.findViewById(R.id.container_shape);
        // container_shape stays hidden for every method here.
        bg.setVisibility(View.GONE);
        if (playWay.lotteryMethodName.contains("before3")) {
            fillNumbersRange(detailView, openNumber, 0, 3);
        } else if (playWay.lotteryMethodName.contains("before2")) {
            fillNumbersRange(detailView, openNumber, 0, 2);
        } else if (playWay.lotteryMethodName.contains("middle3")) {
            fillNumbersRange(detailView, openNumber, 1, 4);
        } else if (playWay.lotteryMethodName.contains("middle2")) {
            fillNumbersRange(detailView, openNumber, 1, 3);
        } else if (playWay.lotteryMethodName.contains("after3")) {
            fillNumbersRange(detailView, openNumber, 2, 5);
        } else if (playWay.lotteryMethodName.contains("after2")) {
            fillNumbersRange(detailView, openNumber, 3, 5);
        } else {
            fillNumbersRange(detailView, openNumber, 0, 5);
        }
    }


    /**
     * Five-position draws where the method name selects a window of positions and, for some
     * methods, one derived label: dragon/tiger, sum, last digit of a sum, span, or pair type. The
     * order of tests matters. A plain window name such as in3 is a substring of in3sumMantissa,
     * in3special and in3span, so each specific test must come before its plain form; otherwise the
     * plain branch would take those methods and drop their label.
     */
    private void renderFrequent(LotteryLuckyNumModel item, String openNumber, BaseViewHolder helper, int position) {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_open_dialog_ssc, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        detailView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.divider_gray);

        ((TextView) detailView.findViewById(R.id.tv_opened_issue)).setText(item.issue);
        View bg = detailView.findViewById(R.id.container_shape);
        bg.setVisibility(View.GONE);
        TextView second = detailView.findViewById(R.id.tv_opened_second);
        TextView third = detailView.findViewById(R.id.tv_opened_third);
        TextView one = detailView.findViewById(R.id.tv_opened_first);
        // The first label is reset to plain black text, and the other two are hidden for every
        // branch below; branches with a label also make container_shape visible.
        one.setBackground(null);
        one.setTextColor(ContextCompat.getColor(mContext, R.color.tv_black));
        second.setVisibility(View.GONE);
        third.setVisibility(View.GONE);

        // This split is used only by the dragonTiger branch; the helpers split the string again
        // themselves.
        String[] number = openNumber.split(",");
        if (playWay.lotteryMethodName.contains("dragonTiger")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 0, 2);
            // Compares positions 0 and 1, unlike the PK10 version, which compares the first and
            // last. For example, "7,2,..." gives 龙.
            one.setText(getDragonTiger(number[0], number[1]));
        } else if (playWay.lotteryMethodName.contains("in3sumMantissa")) {
            bg.setVisibility(View.VISIBLE);
            // Sum of positions 1–3 reduced to its last digit; for example, "1,4,5,8,2" gives 4+5+8
            // = 17 and shows 7.
            one.setText(getSumLastDigit(openNumber, helper, 1, 4));
            fillNumbersRange(detailView, openNumber, 1, 4);
        } else if (playWay.lotteryMethodName.contains("in3special")) {
            bg.setVisibility(View.VISIBLE);
            // Positions 1–3 are checked for a straight, a pair or a triple; for example,
            // "0,5,5,2,9" gives 对子.
            one.setText(getPairType(openNumber, 1, 4));
            fillNumbersRange(detailView, openNumber, 1, 4);
        } else if (playWay.lotteryMethodName.contains("in3") && playWay.lotteryMethodName.contains("Sum")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSum(openNumber, 1, 4));
            fillNumbersRange(detailView, openNumber, 1, 4);
        } else if (playWay.lotteryMethodName.contains("in3span")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSpread(openNumber, 1, 4));
            fillNumbersRange(detailView, openNumber, 1, 4);
        } else if (playWay.lotteryMethodName.contains("in3")) {
            fillNumbersRange(detailView, openNumber, 1, 4);
        } else if (playWay.lotteryMethodName.contains("before3sumMantissa")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSumLastDigit(openNumber, helper, 0, 3));
            fillNumbersRange(detailView, openNumber, 0, 3);
        } else if (playWay.lotteryMethodName.contains("before3special")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getPairType(openNumber, 0, 3));
            fillNumbersRange(detailView, openNumber, 0, 3);
        } else if (playWay.lotteryMethodName.contains("before3") && playWay.lotteryMethodName.contains("Sum")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSum(openNumber, 0, 3));
            fillNumbersRange(detailView, openNumber, 0, 3);
        } else if (playWay.lotteryMethodName.contains("before2") && playWay.lotteryMethodName.contains("Sum")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSum(openNumber, 0, 2));
            fillNumbersRange(detailView, openNumber, 0, 2);
        } else if (playWay.lotteryMethodName.contains("before2span")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSpread(openNumber, 0, 2));
            fillNumbersRange(detailView, openNumber, 0, 2);
        } else if (playWay.lotteryMethodName.contains("before3span")) {
            bg.setVisibility(View.VISIBLE);
            one.setText(getSpread(openNumber, 0, 3));
            fillNumbersRange(detailView, openNumber, 0, 3);
        } else if (playWay.lotteryMethodName.contains("before2")) {
            fillNumbersRange(detailView, openNumber, 0, 2);
        } else if (playWay.lotteryMethodName.contains("before3")) {
            fillNumbersRange(detailView, openNumber, 0, 3);
        } else if (playWay.lotteryMethodName.contains("before4")) {
            fillNumbersRange(detailView, openNumber, 0, 4);
        } else if (playWay.lotteryMethodName.contains("after3sumMantissa")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 2, 5);
            one.setText(getSumLastDigit(openNumber, helper, 2, 5));
        } else if (playWay.lotteryMethodName.contains("after3special")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 2, 5);
            one.setText(getPairType(openNumber, 2, 5));
        } else if (playWay.lotteryMethodName.contains("after3") && playWay.lotteryMethodName.contains("Sum")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 2, 5);
            one.setText(getSum(openNumber, 2, 5));
        } else if (playWay.lotteryMethodName.contains("after2") && playWay.lotteryMethodName.contains("Sum")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 3, 5);
            one.setText(getSum(openNumber, 3, 5));
        } else if (playWay.lotteryMethodName.contains("after2span")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 3, 5);
            one.setText(getSpread(openNumber, 3, 5));
        } else if (playWay.lotteryMethodName.contains("after3span")) {
            bg.setVisibility(View.VISIBLE);
            fillNumbersRange(detailView, openNumber, 2, 5);
            one.setText(getSpread(openNumber, 2, 5));
        } else if (playWay.lotteryMethodName.contains("after2")) {
            fillNumbersRange(detailView, openNumber, 3, 5);
        } else if (playWay.lotteryMethodName.contains("after3")) {
            fillNumbersRange(detailView, openNumber, 2, 5);
        } else if (playWay.lotteryMethodName.contains("after4") || playWay.lotteryMethodName.contains("fourStarDirectly")) {
            fillNumbersRange(detailView, openNumber, 1, 5);
        } else {
            // With no match, all five positions stay highlighted and no label shows.
            fillNumbersRange(detailView, openNumber, 0, 5);
        }
    }

    /**
     * Writes every number into tv_op_number1… and gives the gray circle only to positions outside
     * [start, end). Positions inside keep the background from the freshly inflated layout. For
     * example, start 1 and end 4 on five numbers grays positions 0 and 4.
     */
    private void fillNumbersRange(View detailView, String openNumber, int start, int end) {
        String[] number = openNumber.split(",");
        for (int i = 0; i < number.length; i++) {
            TextView numberTV = detailView.findViewById(mContext.getResources()
                    .getIdentifier("tv_op_number" + (i + 1), "id", mContext.getPackageName()));
            numberTV.setText(number[i]);
            if (!(i >= start && i < end)) {
                numberTV.setBackgroundResource(R.drawable.circle_gray_p);
            }
        }

    }

    /**
     * Compares the two values numerically through toInt, so "10" beats "9", and a non-numeric
     * value counts as 0. Equal values keep the default 平局.
     */
    private String getDragonTiger(String dragon, String tiger) {
        String result = "平局";
        if (toInt(dragon) > toInt(tiger)) {
            result = "龙";
        } else if (toInt(dragon) < toInt(tiger)) {
            result = "虎";
        }
        return result;
    }

    /**
     * Draws the first three values as die images, then shows the issue, the sum of all values,
     * odd/even and big/small. Example: "4,5,2" sums to 11, which is above 10 and so gives 大, and
     * 11 is odd, giving 单. Both labels use the big/double shape for 双/大 and the small/single shape
     * for 单/小.
     */
    private void renderK3(LotteryLuckyNumModel item, String[] number, BaseViewHolder helper, int position) {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_ks, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        detailView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.divider_gray);
        //k3
        detailView.findViewById(R.id.tv_k3_first).setBackgroundResource(getK3Drawable(number[0]));
        detailView.findViewById(R.id.tv_k3_second).setBackgroundResource(getK3Drawable(number[1]));
        detailView.findViewById(R.id.tv_k3_third).setBackgroundResource(getK3Drawable(number[2]));

        //和
        int sum = 0;
        for (String s : number) {
            sum += toInt(s);
        }
        ((TextView) detailView.findViewById(R.id.latest_buy_issue)).setText(item.issue);
        ((TextView) detailView.findViewById(R.id.latest_buy_sum)).setText(String.valueOf(sum));
        //单双
        TextView tv_latest_ds = detailView.findViewById(R.id.latest_buy_ds);
        tv_latest_ds.setText(sum % 2 == 0 ? "双" : "单");
        tv_latest_ds.setBackgroundResource(sum % 2 == 0 ? R.drawable.shape_big_double : R.drawable.shape_small_single);
        //大小
        TextView tv_latest_bs = detailView.findViewById(R.id.latest_buy_bs);
        tv_latest_bs.setText(sum > 10 ? "大" : "小");
        tv_latest_bs.setBackgroundResource(sum > 10 ? R.drawable.shape_big_double : R.drawable.shape_small_single);

    }


    /**
     * Picks the display from the part of topPlayName before the first underscore. fillBallNumbers
     * reads number[6], so every branch needs at least seven numbers. The local sum starts as the
     * last number and is replaced by a chosen position for the positional plays.
     */
    private void renderLhc(LotteryLuckyNumModel item, String openNumber, BaseViewHolder helper, int position) {
        // An empty draw clears the container and returns, so nothing from a recycled row remains.
        if (TextUtils.isEmpty(openNumber)) {
            ((FrameLayout) helper.getView(R.id.container_result_content)).removeAllViews();
            return;
        }
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_lhc, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.container_result_content);
        container.removeAllViews();
        container.addView(detailView);
        container.setVisibility(View.VISIBLE);
        // Resolves the colors and sets them directly, which gives the same white/gray stripe the
        // other renderers get from setBackgroundResource.
        detailView.setBackgroundColor(position % 2 == 0 ? ContextCompat.getColor(mContext, R.color.white)
                : ContextCompat.getColor(mContext, R.color.divider_gray));
        //lhc
        ((TextView) detailView.findViewById(R.id.tv_opened_issue)).setText(item.issue);
        String[] number = openNumber.split(",");
        // Despite its name, this holds the last drawn number as a string, not a total; for
        // example, "...,49" gives "49".
        String sum = number[number.length - 1];
        TextView one = detailView.findViewById(R.id.tv_opened_first);
        TextView two = detailView.findViewById(R.id.tv_opened_second);
        TextView three = detailView.findViewById(R.id.tv_opened_third);
        // The configuration call after each default call sets the bounds noted above for all three
        // labels.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(one, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Auto-size runs from 10 to 13 in steps of 1.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(one, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(two, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(two, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(three, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(three, 10, 13, 1, TypedValue.COMPLEX_UNIT_DIP);
        // A name with no underscore yields the whole name, which then must match a case exactly or
        // fall to default.
        String firstName = playWay.topPlayName.split("_")[0];
        switch (firstName) {
            case "连肖连尾":
            case "平特一肖":
            case "合肖":
            case "总肖":
            case "正肖":
                // linkTrail methods show the ball row; the other zodiac plays instead place one
                // TextView of LotteryUtils.formatSumText output in the flexbox.
                if (playWay.lotteryMethodName.contains("linkTrail")) {
                    fillBallNumbers(detailView, number);
                } else {
                    TextView tvOpNumbers = new TextView(mContext);
                    tvOpNumbers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    tvOpNumbers.setTextColor(Color.BLACK);
                    tvOpNumbers.setGravity(Gravity.CENTER);
                    FlexboxLayout layout = detailView.findViewById(R.id.layout_open_numbers_lhc);
                    layout.removeAllViews();
                    layout.addView(tvOpNumbers);
                    tvOpNumbers.setText(Html.fromHtml(LotteryUtils.formatSumText(openNumber)));
                }
                //隐藏三个结果
                one.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                three.setVisibility(View.GONE);
                break;
            case "色波":
                fillBallNumbers(detailView, number);
                //设置颜色文字
                three.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                one.setBackgroundResource(0);
                // The color comes from the last number only. A color name outside red, green and
                // blue leaves the first label's text as inflated.
                switch (LotteryUtils.getBallColorName(sum)) {
                    case "red":
                        one.setText("红波");
                        one.setTextColor(ContextCompat.getColor(mContext, R.color.ball_red));
                        break;
                    case "green":
                        one.setText("绿波");
                        one.setTextColor(ContextCompat.getColor(mContext, R.color.ball_green));
                        break;
                    case "blue":
                        one.setText("蓝波");
                        one.setTextColor(ContextCompat.getColor(mContext, R.color.ball_blue));
                        break;
                }
                break;
            case "七色波":
                fillBallNumbers(detailView, number);
                //统计每种颜色的分值，特码计3分，其余计2分
                int red = 0, green = 0, blue = 0;
                // Treats index number.length - 1 as the 3-point ball, so the string's last entry
                // must be that ball.
                for (int i = 0; i < number.length; i++) {
                    switch (LotteryUtils.getBallColorName(number[i])) {
                        case "red":
                            if (i == number.length - 1)
                                red += 3;
                            else red += 2;
                            break;
                        case "green":
                            if (i == number.length - 1) green += 3;
                            else green += 2;
                            break;
                        case "blue":
                            if (i == number.length - 1) blue += 3;
                            else blue += 2;
                            break;
                    }
                }
                one.setBackgroundResource(0);
                // The listed ties are the three ways the last ball's color scores 3 while the
                // other two colors each score 6. For example, three red and three green balls plus
                // a blue last ball give red 6, green 6 and blue 3, so 和局.
                if ((red == 3 && green == 6 && blue == 6) || (green == 3 && red == 6 && blue == 6)
                        || (blue == 3 && green == 6 && red == 6)) {
                    one.setText("和局");
                    one.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                } else if (red > green && red > blue) {
                    one.setText("红波");
                    one.setTextColor(ContextCompat.getColor(mContext, R.color.ball_red));
                } else if (green > red && green > blue) {
                    one.setText("绿波");
                    one.setTextColor(ContextCompat.getColor(mContext, R.color.ball_green));
                } else if (blue > green && blue > red) {
                    one.setText("蓝波");
                    one.setTextColor(ContextCompat.getColor(mContext, R.color.ball_blue));
                }
                two.setVisibility(View.GONE);
                three.setVisibility(View.GONE);
                break;
            case "特肖":
                fillBallNumbers(detailView, number);
                //隐藏二和三
                two.setVisibility(View.GONE);
                three.setVisibility(View.GONE);
                //隐藏背景，设置生肖名 颜色
                one.setText(LotteryUtils.formatBallNumber(mContext, sum));
                one.setBackgroundResource(0);
                one.setTextColor(mContext.getResources().getColor(LotteryUtils.getBallColorRes(sum)));
                break;
            case "正码1-6":
            case "特码B":
            case "特码A":
                fillBallNumbers(detailView, number);

                // Exact equals: positiveCode1 to positiveCode6 pick position 0 to 5, and any other
                // name in these cases keeps the last number.
                if (playWay.lotteryMethodName.equals("positiveCode1")) {
                    sum = number[0];
                } else if (playWay.lotteryMethodName.equals("positiveCode2")) {
                    sum = number[1];
                } else if (playWay.lotteryMethodName.equals("positiveCode3")) {
                    sum = number[2];
                } else if (playWay.lotteryMethodName.equals("positiveCode4")) {
                    sum = number[3];
                } else if (playWay.lotteryMethodName.equals("positiveCode5")) {
                    sum = number[4];
                } else if (playWay.lotteryMethodName.equals("positiveCode6")) {
                    sum = number[5];
                }
                // getBetOption and getSelectionBackground number their types differently.
                // Big/small is 3 for text and 1 for background, odd/even is 2 for both, and tail
                // big/small is 1 for text and 3 for background.
                one.setText(getBetOption(sum, 3));
                one.setBackgroundResource(getSelectionBackground(sum, 1));
                two.setText(getBetOption(sum, 2));
                two.setBackgroundResource(getSelectionBackground(sum, 2));
                three.setText(getBetOption(sum, 1));
                three.setBackgroundResource(getSelectionBackground(sum, 3));
                break;
            case "五行":
                fillBallNumbers(detailView, number);
                three.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                //显示一的开奖属性
                int number_int = toInt(sum);
                one.setText(LotteryUtils.getZodiacName(number_int));
                one.setBackgroundResource(0);
                one.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                break;
            case "头尾数":
                fillBallNumbers(detailView, number);

                three.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                one.setBackgroundResource(0);
                // The label width is set to WRAP_CONTENT so the longer head/tail text is not
                // clipped by the layout's width.
                ViewGroup.LayoutParams params = one.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                one.setLayoutParams(params);
                one.setTextColor(ContextCompat.getColor(mContext, R.color.text_normal));
                // Reads the first two characters of the last number, so it needs a two-character
                // string; for example, "07" gives "0头 7尾".
                one.setText(String.format("%c头 %c尾", sum.charAt(0), sum.charAt(1)));
                break;
            case "正码特":
                fillBallNumbers(detailView, number);
                // Same position choice as positiveCode1 to positiveCode6, using the Extra names;
                // any other name keeps the last number.
                if (playWay.lotteryMethodName.equals("positiveCode1Extra"))
                    sum = number[0];
                else if (playWay.lotteryMethodName.equals("positiveCode2Extra"))
                    sum = number[1];
                else if (playWay.lotteryMethodName.equals("positiveCode3Extra"))
                    sum = number[2];
                else if (playWay.lotteryMethodName.equals("positiveCode4Extra"))
                    sum = number[3];
                else if (playWay.lotteryMethodName.equals("positiveCode5Extra"))
                    sum = number[4];
                else if (playWay.lotteryMethodName.equals("positiveCode6Extra"))
                    sum = number[5];
                // The first label shows the chosen number's color name and dot; the next two show
                // big/small and odd/even.
                one.setText(getColorName(sum));
                one.setBackgroundResource(getDotDrawable(sum));
                two.setText(getBetOption(sum, 3));
                two.setBackgroundResource(getSelectionBackground(sum, 1));
                three.setText(getBetOption(sum, 2));
                three.setBackgroundResource(getSelectionBackground(sum, 2));
                break;
            case "特码大小单双":
                fillBallNumbers(detailView, number);

                // The third label uses type 4 in both helpers, the domestic/wild split from
                // LotteryUtils.isDomestic.
                one.setText(getBetOption(sum, 3));
                one.setBackgroundResource(getSelectionBackground(sum, 1));
                two.setText(getBetOption(sum, 2));
                two.setBackgroundResource(getSelectionBackground(sum, 2));
                three.setText(getBetOption(sum, 4));
                three.setBackgroundResource(getSelectionBackground(sum, 4));
                break;
            default:
                // Unknown play names show only the balls and zodiac, with no result labels.
                one.setVisibility(View.GONE);
                two.setVisibility(View.GONE);
                three.setVisibility(View.GONE);
                fillBallNumbers(detailView, number);
                break;
        }


    }

    /**
     * Fills tv_op_number1… with each value and the LotteryUtils.getBallCirclePressedRes drawable.
     * It then shows the formatBallNumber text for number[6] in parentheses, colored by that ball.
     * Fewer than seven numbers make number[6] throw.
     */
    private void fillBallNumbers(View detailView, String[] number) {
        for (int i = 0; i < number.length; i++) {
            TextView numberTV = detailView.findViewById(mContext.getResources()
                    .getIdentifier("tv_op_number" + (i + 1), "id", mContext.getPackageName()));
            numberTV.setText(number[i]);
            numberTV.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(number[i]));
        }
        TextView tv_zodiac = detailView.findViewById(R.id.tv_zodiac);
        tv_zodiac.setText(String.format("(%s)", LotteryUtils.formatBallNumber(mContext, number[6])));
        tv_zodiac.setTextColor(mContext.getResources().getColor(LotteryUtils.getBallColorRes(number[6])));

    }

    //顺子、对子、豹子判断
    private String getPairType(String openNumber, int from, int to) {
        // The straight test works on the characters of the string with its commas removed, so each
        // number is taken as one digit. The pair count instead compares whole split entries.
        String[] numbers = openNumber.split(",");
        //顺子
        String[] shunZi = new String[]{"012", "123", "234", "345", "456", "567", "678", "789", "089", "019"};
        char[] numTempArr = openNumber.replace(",", "").substring(from, to).toCharArray();
        Arrays.sort(numTempArr);//排序
        String sortNumber = new String(numTempArr);

        if (Arrays.asList(shunZi).contains(sortNumber)) {
            return "顺子";
        }
        // Counts equal pairs in the window: exactly two equal values give 1 (对子), and three equal
        // values give 3 pairs (豹子). No match gives "-".
        int sameCount = 0;
        for (int i = from; i < to - 1; i++) {
            for (int j = i + 1; j < to; j++) {
                if (numbers[i].equals(numbers[j])) sameCount++;
            }
        }
        String result = "-";
        if (sameCount == 1) result = "对子";
        else if (sameCount == 3) result = "豹子";
        return result;
    }

    /**
     * Largest minus smallest over positions [from, to); for example, "3,9,1" with from 0 and to 3
     * gives 8.
     */
    private String getSpread(String openNumber, int from, int to) {
        String[] numbers = openNumber.split(",");
        int max = toInt(numbers[from]);
        int min = toInt(numbers[from]);
        for (int i = from + 1; i < to; i++) {
            if (toInt(numbers[i]) > max) {
                max = toInt(numbers[i]);
            }
            if (toInt(numbers[i]) < min) {
                min = toInt(numbers[i]);
            }
        }
        return String.valueOf(max - min);
    }


    /**
     * Sums positions [from, to) and keeps the last digit. Sums up to 9 are returned as they are,
     * and two-digit sums return their second character; for example, 17 gives "7".
     */
    private String getSumLastDigit(String openNumber, BaseViewHolder helper, int from, int to) {
        String[] numbers = openNumber.split(",");
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += toInt(numbers[i]);
        }
        return sum > 9 ? ("" + String.valueOf(sum).charAt(1)) : String.valueOf(sum);
    }

    /**
     * Plain total over positions [from, to), returned as text; for example, "2,4,6,1,3" with from
     * 3 and to 5 gives "4".
     */
    private String getSum(String openNumber, int from, int to) {
        String[] numbers = openNumber.split(",");
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += toInt(numbers[i]);
        }
        return String.valueOf(sum);
    }

    /**
     * Wraps positions 0 and 9 with LotteryUtils.highlightRed and appends positions 1 to 8, each
     * followed by a space. It needs at least ten numbers, and entries past the tenth are not
     * shown.
     */
    private String formatTenNumbers(String openNumber) {
        String[] number = openNumber.split(",");
        String result = LotteryUtils.highlightRed(number[0]);
        for (int i = 1; i < 9; i++) {
            result += number[i] + " ";
        }
        result += LotteryUtils.highlightRed(number[9]);
        return result;
    }

    /**
     * Numbers outside [from, to) are appended plain with a trailing space, and those inside are
     * wrapped by highlightRed. For example, "3,7,1" with from 0 and to 2 gives highlightRed(3) +
     * highlightRed(7) + "1 ".
     */
    private String formatPartial(String openNumber, int from, int to) {
        String[] number = openNumber.split(",");
        String result = "";
        for (int i = 0; i < from; i++) {
            result += number[i] + " ";
        }
        for (int i = from; i < to; i++) {
            result += LotteryUtils.highlightRed(number[i]);
        }
        for (int i = to; i < number.length; i++) {
            result += number[i] + " ";
        }
        return result;
    }

    /**
     * 小, 单 and 虎 share the small/single shape and 龙 gets the red shape. 大, 双 and any other label,
     * such as 平局, fall to the big/double shape.
     */
    private int getLabelBackground(String label) {
        switch (label) {
            case "小":
            case "单":
                return R.drawable.shape_small_single;
            case "龙":
                return R.drawable.shape_solid_corner_red_3dp;
            case "虎":
                return R.drawable.shape_small_single;
            case "大":
            case "双":
            default:
                return R.drawable.shape_big_double;
        }
    }

    //获取对应的图片
    private int getK3Drawable(String num) {
        // Matches the exact strings "2" to "6"; "1" and any other value, including "0" or a padded
        // " 3", give the first die image.
        switch (num) {
            case "2":
                return R.drawable.k3_rs_v2;
            case "3":
                return R.drawable.k3_rs_v3;
            case "4":
                return R.drawable.k3_rs_v4;
            case "5":
                return R.drawable.k3_rs_v5;
            case "6":
                return R.drawable.k3_rs_v6;
            case "1":
            default:
                return R.drawable.k3_rs_v1;
        }
    }

    //type：1:大小;2:单双;3:尾大小;4:家禽野兽
    private int getSelectionBackground(String sum, int type) {
        // Shares the toInt rules, so a non-numeric value counts as 0. For example, "25": type 1
        // gives big/double since 25 is not below 25, and type 2 gives small/single since 25 is
        // odd.
        switch (type) {
            case 1:
                return toInt(sum) < 25 ? R.drawable.shape_small_single : R.drawable.shape_big_double;
            case 2:
                return toInt(sum) % 2 != 0 ? R.drawable.shape_small_single : R.drawable.shape_big_double;
            case 3:
                //尾数<5:绿色边框；否则红色边框
                return toInt(sum) % 10 < 5 ? R.drawable.shape_rect_green : R.drawable.shape_stroke_corner_red;
            case 4:
                //家禽:绿色边框；野兽:红色边框
                return LotteryUtils.isDomestic(toInt(sum)) ? R.drawable.shape_rect_green : R.drawable.shape_stroke_corner_red;
            default:
                return R.drawable.shape_big_double;
        }
    }


    private String getColorName(String ball) {
        // Starts at 红, so a color name outside the three cases returns 红.
        String result = "红";
        switch (LotteryUtils.getBallColorName(ball)) {
            case "red":
                result = "红";
                break;
            case "green":
                result = "绿";
                break;
            case "blue":
                result = "蓝";
                break;
        }
        return result;
    }

    private int getDotDrawable(String ball) {
        // Starts at the red dot, so a color name outside the three cases returns the red dot.
        int result = R.drawable.shape_dot_red;
        switch (LotteryUtils.getBallColorName(ball)) {
            case "red":
                result = R.drawable.shape_dot_red;
                break;
            case "green":
                result = R.drawable.shape_dot_green;
                break;
            case "blue":
                result = R.drawable.shape_dot_blue;
                break;
        }
        return result;
    }

    //type：1:尾大小;2:单双;3:大小;4:家禽野兽
    private String getBetOption(String sum, int type) {
        // For example, "38": type 1 gives 尾大 (tail 8), type 2 gives 双, and type 3 gives 大. Type 4
        // depends on LotteryUtils.isDomestic, and any other type returns an empty string.
        String result = "";
        switch (type) {
            case 1:
                //尾数小于5为尾小，否则为尾大
                result = toInt(sum) % 10 < 5 ? "尾小" : "尾大";
                break;
            case 2:
                //当num是双数, 为双
                result = toInt(sum) % 2 == 0 ? "双" : "单";
                break;
            case 3:
                //当num不小于25，为大
                result = toInt(sum) < 25 ? "小" : "大";
                break;
            case 4:
                result = LotteryUtils.isDomestic(toInt(sum)) ? "家禽" : "野兽";
        }
        return result;
    }


}
