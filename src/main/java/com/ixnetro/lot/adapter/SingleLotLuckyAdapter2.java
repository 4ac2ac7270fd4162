/*
 * Shows lottery draw results in a RecyclerView, one row per LotteryLuckyNumModel plus a trailing
 * footer row that says whether more data is loading. getItemViewType turns each model's type
 * string into a layout code from 0 to 5, with 6 kept for the footer; for "quanquan" the count of
 * comma-separated numbers decides. createLotteryViewHolder inflates the matching layout and
 * holder. bindItem splits the model's number and dispatches on the holder class to fill the ball
 * views, and the fill helpers derive sums and big/small and odd/even labels as HTML. The Context
 * captured when holders are created is shared by every binding step, and addData appends pages and
 * redraws everything.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.List;

/**
 * Built on the raw RecyclerView.Adapter type; the two framework callbacks only delegate to
 * createLotteryViewHolder and bindItem, which work with BaseLotteryViewHolder.
 */
public class SingleLotLuckyAdapter2 extends RecyclerView.Adapter {
    /**
     * The constructor keeps the caller's list by reference and addData appends into it, so the
     * caller's list grows as well.
     */
    private List<LotteryLuckyNumModel> models;
    /**
     * Chooses the footer text; it starts true so the first footer shows the loading message, and
     * each addData call replaces it.
     */
    private boolean hasMore = true;
    /**
     * Set from the parent in createLotteryViewHolder and used by bindItem and the fill helpers for
     * drawables, strings and colours, so it stays null until the first holder has been created.
     */
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every holder built for codes 0 to 6, since each of those layouts uses
        // a BaseLotteryViewHolder subclass.
        bindItem((BaseLotteryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLotteryViewHolder(parent, viewType);
    }

    /**
     * A null or empty list makes getItemCount return 0, so nothing is shown, not even the footer.
     */
    public SingleLotLuckyAdapter2(List<LotteryLuckyNumModel> models) {
        this.models = models;
    }


    @Override
    public int getItemCount() {
        // The footer position is added only when there is at least one model; for example, 20
        // models give 21 items, with position 20 as the footer.
        return models != null && models.size() > 0 ? models.size() + 1 : 0;
    }

    /**
     * Maps view type codes to layouts: 0 ten balls, 1 five balls, 2 three balls with a total, 3
     * dice with a sum, 4 seven balls with labels, 5 plain three balls, 6 footer. A code outside 0
     * to 6 leaves holder null, and null is returned.
     */
    public BaseLotteryViewHolder createLotteryViewHolder(ViewGroup parent, int viewType) {
        BaseLotteryViewHolder holder = null;
        // Stored here because the bind helpers have no parent to read it from; RecyclerView
        // creates a holder before it binds one, so the field is set by the time bindItem runs.
        context = parent.getContext();
        switch (viewType) {
            //北京赛车
            case 0:
                View pk10 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_single_pk10, parent, false);
                holder = new ViewHolderPK10(pk10);
                break;
            //11选5
            case 1:
                View s115 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_single_11s5, parent, false);
                holder = new ViewHolder45(s115);
                break;
            //幸运28
            case 2:
                View xy28 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_single_xy28, parent, false);
                holder = new ViewHolderPCDD(xy28);
                break;
            //快三
            case 3:
                View ks = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_single_ks, parent, false);
                holder = new SumViewHolder(ks);
                break;
            //六合彩
            case 4:
                View liu = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_single_jslhc, parent, false);
                holder = new ViewHolderLHC(liu);
                break;
            // 3 个 球
            case 5:
                View hk = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_single_1mks, parent, false);
                holder = new ViewHolder123(hk);
                break;
            // Code 6 is what getItemViewType returns for the last position.
            case 6:
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
                holder = new ViewHolderFooter(footer);
                break;
        }

        return holder;
    }

    /**
     * Every position below the last one indexes models directly, so the footer is the only
     * position without a model.
     */
    public void bindItem(@NonNull BaseLotteryViewHolder holder, int position) {
        // The last position is the footer; the cast to ViewHolderFooter relies on getItemViewType
        // having given that position code 6.
        if (position == getItemCount() - 1) {
            if (hasMore) {
                // Binding the footer while more data is expected clears the flag that isLoading
                // reports.
                loading = false;
                if (models.size() > 0) {
                    ((ViewHolderFooter) holder).tipsText.setText("正在加载更多...");
                }

            } else {
                if (models.size() > 0) {
                    ((ViewHolderFooter) holder).tipsText.setText("没有更多数据了");
                }
            }
        } else {
            // A null model or an empty number skips everything below, leaving the row exactly as
            // it was last bound.
            LotteryLuckyNumModel model = models.get(position);
            if (model != null && !TextUtils.isEmpty(model.number)) {
                String numberTxt = model.number;
                // Only comma-separated numbers are drawn; a single value without a comma also
                // leaves the holder untouched.
                if (numberTxt.contains(",")) {
                    String[] values = numberTxt.split(",");
                    // Too few values or non-numeric text throws inside this block. The exception
                    // is printed and the row is hidden until it is bound again successfully.
                    try {
                        // The instanceof checks must test subclasses before their ancestors.
                        // ViewHolderPK10 and ViewHolderLHC reach ViewHolder45 through
                        // ViewHolder67, and ViewHolderPCDD, SumViewHolder and ViewHolderFooter
                        // extend ViewHolder123. Moving a base-class check earlier would send those
                        // holders down the wrong branch.
                        if (holder instanceof ViewHolderPK10) {
                            //赛车
                            ((ViewHolderPK10) holder).result1.setText(values[0]);
                            // Each of the ten balls gets its own background from
                            // LotteryUtils.getPk10BallRes for its value; values past the tenth are
                            // ignored.
                            Drawable drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[0]));
                            ((ViewHolderPK10) holder).result1.setBackground(drawable);

                            ((ViewHolderPK10) holder).result2.setText(values[1]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[1]));
                            ((ViewHolderPK10) holder).result2.setBackground(drawable);

                            ((ViewHolderPK10) holder).result3.setText(values[2]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[2]));
                            ((ViewHolderPK10) holder).result3.setBackground(drawable);

                            ((ViewHolderPK10) holder).result4.setText(values[3]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[3]));
                            ((ViewHolderPK10) holder).result4.setBackground(drawable);

                            ((ViewHolderPK10) holder).result5.setText(values[4]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[4]));
                            ((ViewHolderPK10) holder).result5.setBackground(drawable);

                            ((ViewHolderPK10) holder).result6.setText(values[5]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[5]));
                            ((ViewHolderPK10) holder).result6.setBackground(drawable);

                            ((ViewHolderPK10) holder).result7.setText(values[6]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[6]));
                            ((ViewHolderPK10) holder).result7.setBackground(drawable);

                            ((ViewHolderPK10) holder).result8.setText(values[7]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[7]));
                            ((ViewHolderPK10) holder).result8.setBackground(drawable);

                            ((ViewHolderPK10) holder).result9.setText(values[8]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[8]));
                            ((ViewHolderPK10) holder).result9.setBackground(drawable);

                            ((ViewHolderPK10) holder).result10.setText(values[9]);
                            drawable = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(values[9]));
                            ((ViewHolderPK10) holder).result10.setBackground(drawable);
                        } else if (holder instanceof ViewHolderLHC) {
                            //六合彩
                            fillLhc((ViewHolderLHC) holder, values);
                        } else if (holder instanceof ViewHolder45) {
                            ((ViewHolder45) holder).result1.setText(values[0]);
                            ((ViewHolder45) holder).result2.setText(values[1]);
                            ((ViewHolder45) holder).result3.setText(values[2]);
                            ((ViewHolder45) holder).result4.setText(values[3]);
                            ((ViewHolder45) holder).result5.setText(values[4]);
                        } else if (holder instanceof ViewHolderPCDD) {
                            //幸运28
                            ((ViewHolderPCDD) holder).result1.setText(values[0]);
                            ((ViewHolderPCDD) holder).result2.setText(values[1]);
                            ((ViewHolderPCDD) holder).result3.setText(values[2]);
                            // fillPcdd sums every value in the array, not only the three shown, to
                            // build the total and its labels.
                            fillPcdd((ViewHolderPCDD) holder, values);
                        } else if (holder instanceof SumViewHolder) {
                            //快三
                            fillSum((SumViewHolder) holder, values);
                        } else if (holder instanceof ViewHolderFooter) {

                        } else if (holder instanceof ViewHolder123) {
                            // 3 个 球
                            ((ViewHolder123) holder).result1.setText(values[0]);
                            ((ViewHolder123) holder).result2.setText(values[1]);
                            ((ViewHolder123) holder).result3.setText(values[2]);
                        }
                        // Issue and time are written only after the number branch finished without
                        // throwing. The row is made visible again because a recycled view may have
                        // been hidden by an earlier failed bind.
                        holder.issue.setVisibility(View.VISIBLE);
                        // String.concat throws on a null issue, so a model without an issue ends
                        // in the catch like bad numbers; an issue of 1024 shows as 第1024期.
                        holder.issue.setText("第".concat(model.issue).concat("期"));
                        holder.time.setText(model.time);
                        holder.itemView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.itemView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Besides this initializer, the flag is written only in bindItem, which sets it false when the
     * footer is bound while hasMore is true.
     */
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    /**
     * Appends a page of results and records whether another page exists; a null page still updates
     * hasMore and redraws, so it can end the list without adding rows.
     */
    public void addData(List<LotteryLuckyNumModel> data, boolean more) {
        if (data != null) {
            models.addAll(data);
        }
        hasMore = more;
        // A full refresh also rebinds the footer, so its text follows the new hasMore.
        notifyDataSetChanged();
    }

    /**
     * Base for every row holder; it looks up the draw time and issue views that bindItem fills
     * after the numbers.
     */
    public class BaseLotteryViewHolder extends BaseViewHolder {
        public TextView time, issue;

        private BaseLotteryViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_open_time);
            issue = itemView.findViewById(R.id.tv_open_issue);
        }
    }

    private class ViewHolder123 extends BaseLotteryViewHolder {
        TextView result1, result2, result3;

        private ViewHolder123(View itemView) {
            super(itemView);
            // Each ball slot o1, o2 and o3 is a container with its own tv_op_result, so the lookup
            // goes through the slot to pick the right one of the repeated ids; a layout missing a
            // slot makes the chained findViewById throw.
            result1 = itemView.findViewById(R.id.o1).findViewById(R.id.tv_op_result);
            result2 = itemView.findViewById(R.id.o2).findViewById(R.id.tv_op_result);
            result3 = itemView.findViewById(R.id.o3).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Adds balls four and five, so the five-ball layout needs slots o1 to o5.
     */
    private class ViewHolder45 extends ViewHolder123 {
        public TextView result4;
        public TextView result5;

        private ViewHolder45(View itemView) {
            super(itemView);
            result4 = itemView.findViewById(R.id.o4).findViewById(R.id.tv_op_result);
            result5 = itemView.findViewById(R.id.o5).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Adds balls six and seven; createLotteryViewHolder never builds this class directly, only its
     * subclasses ViewHolderPK10 and ViewHolderLHC.
     */
    private class ViewHolder67 extends ViewHolder45 {
        public TextView result6;
        public TextView result7;

        private ViewHolder67(View itemView) {
            super(itemView);
            result6 = itemView.findViewById(R.id.o6).findViewById(R.id.tv_op_result);
            result7 = itemView.findViewById(R.id.o7).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Three-ball holder whose result area holds the total and its coloured label, both written by
     * fillPcdd.
     */
    public class ViewHolderPCDD extends ViewHolder123 {
        private TextView sumValue, sumType;

        private ViewHolderPCDD(View itemView) {
            super(itemView);
            sumValue = itemView.findViewById(R.id.result).findViewById(R.id.tv_result_sum);
            sumType = itemView.findViewById(R.id.result).findViewById(R.id.tv_sum_type);
        }
    }

    /**
     * Ten-ball holder; its layout needs slots o1 to o10.
     */
    public class ViewHolderPK10 extends ViewHolder67 {
        public TextView result8;
        public TextView result9;
        public TextView result10;

        private ViewHolderPK10(View itemView) {
            super(itemView);
            result8 = itemView.findViewById(R.id.o8).findViewById(R.id.tv_op_result);
            result9 = itemView.findViewById(R.id.o9).findViewById(R.id.tv_op_result);
            result10 = itemView.findViewById(R.id.o10).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Three dice plus a tv_plus line inside the result area for the sum that fillSum writes.
     */
    private class SumViewHolder extends ViewHolder123 {
        private TextView sumText;

        private SumViewHolder(View itemView) {
            super(itemView);
            sumText = itemView.findViewById(R.id.result).findViewById(R.id.tv_plus);
        }
    }

    /**
     * 六合彩ViewHolder
     */
    public class ViewHolderLHC extends ViewHolder67 {
        /**
         * Each label sits in the same o1 to o7 slot as its ball, one under each number;
         * specialInfo shows the summary of the seventh number built in fillLhc.
         */
        private TextView zodiacText1, zodiacText2, zodiacText3, zodiacText4, zodiacText5, zodiacText6, zodiacText7;
        private TextView specialInfo;

        private ViewHolderLHC(View itemView) {
            super(itemView);
            zodiacText1 = itemView.findViewById(R.id.o1).findViewById(R.id.tv_op_zodiac);
            zodiacText2 = itemView.findViewById(R.id.o2).findViewById(R.id.tv_op_zodiac);
            zodiacText3 = itemView.findViewById(R.id.o3).findViewById(R.id.tv_op_zodiac);
            zodiacText4 = itemView.findViewById(R.id.o4).findViewById(R.id.tv_op_zodiac);
            zodiacText5 = itemView.findViewById(R.id.o5).findViewById(R.id.tv_op_zodiac);
            zodiacText6 = itemView.findViewById(R.id.o6).findViewById(R.id.tv_op_zodiac);
            zodiacText7 = itemView.findViewById(R.id.o7).findViewById(R.id.tv_op_zodiac);
            specialInfo = itemView.findViewById(R.id.container_shape).findViewById(R.id.tv_plus);
        }
    }

    /**
     * Because it extends ViewHolder123, its constructor also resolves o1 to o3 through the base,
     * so the load-more layout needs those slots too. Only tipsText is ever written, by bindItem.
     */
    public class ViewHolderFooter extends ViewHolder123 {
        private TextView tipsText;

        public ViewHolderFooter(View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.tv_tips);
        }
    }

    /**
     * Draws seven balls, each with a background and a coloured label under it from LotteryUtils,
     * then a summary of the seventh value. It needs at least seven values; extra ones are ignored.
     */
    private void fillLhc(ViewHolderLHC holder, String[] values) {
        holder.result1.setText(values[0]);
        holder.result1.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[0]));
        holder.zodiacText1.setText(LotteryUtils.formatBallNumber(context, values[0]));
        holder.zodiacText1.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[0])));
        holder.zodiacText1.setVisibility(View.VISIBLE);
        holder.result2.setText(values[1]);
        holder.result2.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[1]));
        holder.zodiacText2.setText(LotteryUtils.formatBallNumber(context, values[1]));
        holder.zodiacText2.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[1])));
        holder.zodiacText2.setVisibility(View.VISIBLE);
        holder.result3.setText(values[2]);
        holder.result3.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[2]));
        holder.zodiacText3.setText(LotteryUtils.formatBallNumber(context, values[2]));
        holder.zodiacText3.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[2])));
        holder.zodiacText3.setVisibility(View.VISIBLE);
        holder.result4.setText(values[3]);
        holder.result4.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[3]));
        holder.zodiacText4.setText(LotteryUtils.formatBallNumber(context, values[3]));
        holder.zodiacText4.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[3])));
        holder.zodiacText4.setVisibility(View.VISIBLE);
        holder.result5.setText(values[4]);
        holder.result5.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[4]));
        holder.zodiacText5.setText(LotteryUtils.formatBallNumber(context, values[4]));
        holder.zodiacText5.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[4])));
        holder.zodiacText5.setVisibility(View.VISIBLE);
        holder.result6.setText(values[5]);
        holder.result6.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[5]));
        holder.zodiacText6.setText(LotteryUtils.formatBallNumber(context, values[5]));
        holder.zodiacText6.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[5])));
        holder.zodiacText6.setVisibility(View.VISIBLE);

        //特码
        holder.result7.setText(values[6]);
        holder.result7.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(values[6]));
        holder.zodiacText7.setText(LotteryUtils.formatBallNumber(context, values[6]));
        holder.zodiacText7.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(values[6])));
        holder.zodiacText7.setVisibility(View.VISIBLE);
        // The seventh value is parsed as an integer and split at 25 into small and big. For
        // example, "07" gives 7, which is below 25 and odd, so the summary reads 小 and 单.
        int result = Integer.valueOf(values[6]);
        String specialRes = "<font color='#ec1d1d'>";
        specialRes += result < 25 ? "小" : "大";
        specialRes += "&nbsp;&nbsp;&nbsp;&nbsp;";
        specialRes += result % 2 == 0 ? "双" : "单";
        specialRes += "</font>";
        String zodiacRes = "";
        zodiacRes += specialRes;
        zodiacRes += "&nbsp;&nbsp;&nbsp;&nbsp;";
        // Green for domestic and red for wild, decided by LotteryUtils.isDomestic on the special
        // number.
        zodiacRes += LotteryUtils.isDomestic(result) ? "<font color='#26ab5f'>家禽</font>" : "<font color='#ec1d1d'>野兽</font>";
        // The text starts with 特码:, followed by the red size and parity and then the animal group,
        // all separated by non-breaking spaces; Html.fromHtml turns it into styled text.
        String finnal = "&nbsp;&nbsp;&nbsp;&nbsp;特码:&nbsp;&nbsp;";
        finnal += zodiacRes;
        holder.specialInfo.setText(Html.fromHtml(finnal));
    }

    /**
     * Shows the three dice only as backgrounds, with no text set, then writes the total with its
     * size and parity into sumText.
     */
    private void fillSum(SumViewHolder holder, String[] values) {
        //快三
        holder.result1.setBackgroundResource(getDiceDrawable(values[0]));
        holder.result2.setBackgroundResource(getDiceDrawable(values[1]));
        holder.result3.setBackgroundResource(getDiceDrawable(values[2]));

        int sumInt = 0;
        // The loop adds every value, not just the three dice; 3,5,6 gives 14.
        for (int i = 0; i < values.length; i++) {
            int s = Integer.parseInt(values[i]);
            sumInt += s;
        }

        String sumType = "";
        sumType += "&nbsp;&nbsp;&nbsp;&nbsp;";
        // A total above 10 is big: 14 gives 大 and 双, while 1,2,4 gives 7, 小 and 单.
        sumType += sumInt > 10 ? "大" : "小";
        sumType += "&nbsp;&nbsp;&nbsp;&nbsp;";
        sumType += sumInt % 2 == 0 ? "双" : "单";
        String content = "";
        content += "和值:";
        content += "<font color='#ec1d1d'>";
        content += sumInt;
        content += sumType;
        content += "</font>";
        holder.sumText.setText(Html.fromHtml(content));
    }

    /**
     * Matches the exact text, so "01" or " 1" fall through to 0.
     */
    private int getDiceDrawable(String number) {
        switch (number) {
            case "1":
                return R.drawable.k3_rs_v1;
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
            default:
                return 0;
        }
    }

    /**
     * Sums all values, takes big or small and odd or even from string resources, and colours the
     * label that LotteryUtils.getZodiacLabel gives for the total.
     */
    private void fillPcdd(ViewHolderPCDD holder, String[] values) {
        int pcAll = 0;
        for (int i = 0; i < values.length; i++) {
            int num = Integer.parseInt(values[i]);
            pcAll = pcAll + num;
        }
        String pcSize = context.getString(R.string.bet_big);
        String pcOdd = context.getString(R.string.bet_double);
        // Totals below 14 are small and 14 or more big; for example, 3,5,9 sums to 17, which is
        // big and odd.
        if (pcAll < 14) {
            pcSize = context.getString(R.string.bet_small);
        }
        if (pcAll % 2 != 0) {
            pcOdd = context.getString(R.string.bet_single);
        }
        // A label of — is shown as 无 in grey; labels other than 红, 绿, 蓝 and 无 are inserted without
        // a colour tag.
        String sumType = LotteryUtils.getZodiacLabel(pcAll);
        if ("—".equals(sumType)) {
            sumType = "无";
        }
        switch (sumType) {
            case "红":
                sumType = "<font color='#ec1d1d'>" + sumType + "</font>";
                break;
            case "绿":
                sumType = "<font color='#26ab5f'>" + sumType + "</font>";
                break;
            case "蓝":
                sumType = "<font color='#40a0e9'>" + sumType + "</font>";
                break;
            case "无":
                sumType = "<font color='#858585'>" + sumType + "</font>";
                break;
        }
        String content = "";
        content += sumType;
        content += "&nbsp;&nbsp;&nbsp;&nbsp;<font color='#ec1d1d'>";
        content += pcSize;
        content += "&nbsp;&nbsp;&nbsp;&nbsp;";
        content += pcOdd;
        content += "</font>";
        holder.sumType.setText(Html.fromHtml(content));
        holder.sumValue.setText(String.valueOf(pcAll));
        // The total is passed as text, with flag true, to choose the ball background behind it.
        holder.sumValue.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(pcAll), true));
    }


    /**
     * The codes returned here must match createLotteryViewHolder. The type string is first mapped
     * to an intermediate code and then to a layout code in a second switch; for example, "touzi"
     * becomes 0 and then 3, the dice layout.
     */
    @Override
    public int getItemViewType(int position) {
        // With null models getItemCount is 0, so RecyclerView never asks for a type here, and -1
        // has no layout.
        if (models == null) {
            return -1;
        } else if (position == getItemCount() - 1) {
            return 6;
        } else {
            int type = -1;
            String typeStr = models.get(position).type;
            // An unknown type string keeps -1, which the second switch turns into 0, the ten-ball
            // layout.
            switch (typeStr) {
                case "quanquan":
                    type = 4;
                    break;
                case "lhc":
                    type = 2;
                    break;
                case "pcdd":
                    type = 1;
                    break;
                case "pk10":
                    type = 3;
                    break;
                case "touzi":
                    type = 0;
                    break;
            }
            switch (type) {
                case 4:
                    // 按号码个数选择布局
                    String value = models.get(position).number;
                    // For "quanquan" the number of drawn values picks the layout: 10 gives 0, 5
                    // gives 1, 3 gives 5, and any other count falls back to 0. For example,
                    // "4,8,1" splits into 3 values and gets the plain three-ball layout 5.
                    String[] values = value.split(",");
                    type = values.length;
                    switch (type) {
                        case 10: //赛车
                            type = 0;
                            break;
                        case 5: //11选5
                            type = 1;
                            break;
                        case 3:
                            type = 5;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    break;
                // The remaining intermediate codes map "pk10" to 0, "pcdd" to 2, "lhc" to 4 and
                // "touzi" to 3.
                case 3:
                    type = 0;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 4;
                    break;
                case 0:
                    type = 3;
                    break;
                default:
                    type = 0;
                    break;
            }
            return type;
        }
    }

}
