/*
 * Shows lottery draw results in a RecyclerView, one row per LotteryLuckyNumModel, with a ball
 * layout chosen by lottery type. getItemViewType maps each model's type string to a view type from
 * 0 to 5; for "quanquan" the count of comma-separated numbers decides. onCreateViewHolder turns
 * that type into one of six layouts and a holder from a single chain of holder classes, each
 * adding more ball views. The bind splits the number string and fills balls, sum or 特码 labels,
 * name, issue, time and icon, and sets a click into SingleLotLuckyActivity. Every bind uses the
 * Context taken from the parent in createLotteryViewHolder.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.SingleLotLuckyActivity;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 彩种开奖信息记录adapter
 */
public class LotteryHallAdapter2 extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied, so getItemCount and every bind read the list as it stands;
     * changes to it reach the view only through the usual notify calls.
     */
    private List<LotteryLuckyNumModel> models;
    /**
     * Set in createLotteryViewHolder from the parent view and used by every bind for resources,
     * Glide and starting the activity; it stays null until a holder has been created.
     */
    private Context context;

    public LotteryHallAdapter2(List<com.ixnetro.lot.model.LotteryLuckyNumModel> models) {
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        // The layoutId argument is the view type from getItemViewType, a value from 0 to 5, not a
        // layout resource id.
        return createLotteryViewHolder(parent, layoutId);
    }

    /**
     * Each case inflates its own layout and wraps it in the holder whose view lookups match that
     * layout; case 1 pairs the 11s5 layout with ViewHolderSSC and case 5 the 1mks layout with
     * ViewHolder1MK3. A type outside 0 to 5 returns null, and getItemViewType produces none.
     */
    public BaseLotteryViewHolder createLotteryViewHolder(ViewGroup parent, int layoutId) {
        context = parent.getContext();
        BaseLotteryViewHolder baseLotteryViewHolder;
        View itemView;
        switch (layoutId) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_content_pk10, parent, false);
                baseLotteryViewHolder = new ViewHolderPK10(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_content_11s5, parent, false);
                baseLotteryViewHolder = new ViewHolderSSC(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_content_xy28, parent, false);
                baseLotteryViewHolder = new ViewHolderPCDD(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_content_ks, parent, false);
                baseLotteryViewHolder = new ViewHolderK3(itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_content_jslhc, parent, false);
                baseLotteryViewHolder = new ViewHolderLHC(itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_content_1mks, parent, false);
                baseLotteryViewHolder = new ViewHolder1MK3(itemView);
                break;
            default:
                baseLotteryViewHolder = null;
                break;

        }
        return baseLotteryViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createLotteryViewHolder, where each case
        // builds a BaseLotteryViewHolder subclass.
        BaseLotteryViewHolder viewHolder = (BaseLotteryViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    /**
     * A null entry in the list falls through both branches, so the holder keeps whatever it showed
     * before.
     */
    public void bindViewHolder(@NonNull BaseLotteryViewHolder holder, int position) {
        LotteryLuckyNumModel model = models.get(position);
        // Only a non-null model whose number holds at least one comma is bound in full. For a
        // model without such a number the balls, issue, click listener and icon are cleared, and
        // only the name and time are set.
        if (model != null && !TextUtils.isEmpty(model.number) && model.number.contains(",")) {
            // Entries are split without trimming, so "3, 5" yields " 5", which parseInt rejects
            // and getK3Resource does not match.
            String[] luckNumTemp = model.number.split(",");
            // Any failure in binding lands in the catch below and hides the row: too few entries
            // for the holder's balls, a number that does not parse, or a null issue passed to
            // concat.
            try {
                // Checks run from the most derived class down: ViewHolderPK10 and ViewHolderLHC
                // both reach ViewHolderSSC through ViewHolder1MLHC, and every ball holder extends
                // ViewHolder1MK3, so moving the SSC or 1MK3 branch higher would send those holders
                // to the wrong binding.
                if (holder instanceof ViewHolderPK10) {
                    ((ViewHolderPK10) holder).ball1.setText(luckNumTemp[0]);
                    // PK10 balls get both the number text and a per-number background from
                    // LotteryUtils.getPk10BallRes; indexes 0 to 9 must all exist, so a draw with
                    // fewer than ten entries throws into the catch.
                    Drawable db1 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[0]));
                    ((ViewHolderPK10) holder).ball1.setBackground(db1);
                    ((ViewHolderPK10) holder).ball2.setText(luckNumTemp[1]);
                    Drawable db2 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[1]));
                    ((ViewHolderPK10) holder).ball2.setBackground(db2);
                    ((ViewHolderPK10) holder).ball3.setText(luckNumTemp[2]);
                    Drawable db3 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[2]));
                    ((ViewHolderPK10) holder).ball3.setBackground(db3);
                    ((ViewHolderPK10) holder).ball4.setText(luckNumTemp[3]);
                    Drawable db4 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[3]));
                    ((ViewHolderPK10) holder).ball4.setBackground(db4);
                    ((ViewHolderPK10) holder).ball5.setText(luckNumTemp[4]);
                    Drawable db5 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[4]));
                    ((ViewHolderPK10) holder).ball5.setBackground(db5);
                    ((ViewHolderPK10) holder).ball6.setText(luckNumTemp[5]);
                    Drawable db6 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[5]));
                    ((ViewHolderPK10) holder).ball6.setBackground(db6);
                    ((ViewHolderPK10) holder).ball7.setText(luckNumTemp[6]);
                    Drawable db7 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[6]));
                    ((ViewHolderPK10) holder).ball7.setBackground(db7);
                    ((ViewHolderPK10) holder).ball8.setText(luckNumTemp[7]);
                    Drawable db8 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[7]));
                    ((ViewHolderPK10) holder).ball8.setBackground(db8);
                    ((ViewHolderPK10) holder).ball9.setText(luckNumTemp[8]);
                    Drawable db9 = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[8]));
                    ((ViewHolderPK10) holder).ball9.setBackground(db9);
                    ((ViewHolderPK10) holder).ball10.setText(luckNumTemp[9]);
                    Drawable dba = ContextCompat.getDrawable(context, LotteryUtils.getPk10BallRes(luckNumTemp[9]));
                    ((ViewHolderPK10) holder).ball10.setBackground(dba);
                } else if (holder instanceof ViewHolderLHC) {
                    // Needs at least seven entries; see bindLhc.
                    bindLhc((ViewHolderLHC) holder, luckNumTemp);
                } else if (holder instanceof ViewHolderSSC) {
                    ((ViewHolderSSC) holder).ball1.setText(luckNumTemp[0]);
                    ((ViewHolderSSC) holder).ball2.setText(luckNumTemp[1]);
                    ((ViewHolderSSC) holder).ball3.setText(luckNumTemp[2]);
                    ((ViewHolderSSC) holder).ball4.setText(luckNumTemp[3]);
                    ((ViewHolderSSC) holder).ball5.setText(luckNumTemp[4]);
                } else if (holder instanceof ViewHolderPCDD) {
                    ((ViewHolderPCDD) holder).ball1.setText(luckNumTemp[0]);
                    ((ViewHolderPCDD) holder).ball2.setText(luckNumTemp[1]);
                    ((ViewHolderPCDD) holder).ball3.setText(luckNumTemp[2]);
                    // The three numbers are shown as text here, and bindPcdd adds the sum ball and
                    // its labels from the whole array.
                    bindPcdd((ViewHolderPCDD) holder, luckNumTemp);
                } else if (holder instanceof ViewHolderK3) {
                    // K3 balls get no text; bindK3 shows each number only as a dice-face
                    // background.
                    bindK3((ViewHolderK3) holder, luckNumTemp);
                } else if (holder instanceof ViewHolder1MK3) {
                    ((ViewHolder1MK3) holder).ball1.setText(luckNumTemp[0]);
                    ((ViewHolder1MK3) holder).ball2.setText(luckNumTemp[1]);
                    ((ViewHolder1MK3) holder).ball3.setText(luckNumTemp[2]);
                }

                // Name, issue and time are set after the ball branch, so when ball binding throws
                // they keep the recycled holder's old values while the row is hidden.
                holder.nameText.setText(model.name);
                // Built as lot_order + issue + lot_issue; String.concat throws on a null issue,
                // which sends the row to the catch.
                holder.issueText.setText(context.getString(R.string.lot_order)
                        .concat(model.issue)
                        .concat(context.getString(R.string.lot_issue)));
                holder.timeText.setText(model.time);

                // The lambda captures this position's model, and each bind sets a new listener, so
                // a recycled row opens its current model.
                holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, SingleLotLuckyActivity.class).putExtra("LOT_DATA", model)));
                //加载彩种图标
                String url = LhcConfigLoader.getInstance().getUrl(model.lotteryId);
                // The icon URL comes from LhcConfigLoader first and falls back to the value stored
                // under "LotteryId" plus the id. If both are empty no load runs, and the icon view
                // is reset to icon_dft.
                if (TextUtils.isEmpty(url)) {
                    url = SpUtils.getString("LotteryId" + model.lotteryId, "");
                }
                if (!TextUtils.isEmpty(url)) {
                    // Disk caching is off, so the icon is fetched again whenever the memory cache
                    // misses. The 42 dp override fixes the decoded size in pixels for the screen
                    // density, and icon_dft shows while loading and on error.
                    Glide.with(context).load(url)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.icon_dft).error(R.drawable.icon_dft)
                                    .override(DensityUtils.dip2px(context, 42.0F), DensityUtils.dip2px(context, 42.0F)))
                            .into(holder.iconView);
                } else {
                    // Clearing first cancels any load still pending from this holder's earlier
                    // bind, which could otherwise finish later and replace the default icon.
                    Glide.with(context).clear(holder.iconView);
                    holder.iconView.setImageResource(R.drawable.icon_dft);
                }
                // Set back to visible on success because a recycled holder may have been hidden by
                // the catch on an earlier bind.
                holder.itemView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                // INVISIBLE rather than GONE keeps the row's space, so a draw that fails to bind
                // leaves a blank gap in the list.
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        } else if (model != null) {
            // This path resets visibility as well, since the holder may have been hidden by an
            // earlier failed bind.
            holder.itemView.setVisibility(View.VISIBLE);
            // Removes a recycled holder's ball text, numbered backgrounds and derived labels, so
            // no earlier draw shows under this model's name.
            clearBalls(holder);
            holder.nameText.setText(model.name);
            holder.issueText.setText("");
            holder.timeText.setText(model.time);
            // Removing the listener means tapping a row with no draw number opens nothing.
            holder.itemView.setOnClickListener(null);
            Glide.with(context).clear(holder.iconView);
            holder.iconView.setImageResource(R.drawable.icon_dft);
        }
    }

    /**
     * Collects the ball views by class tier: three for every ViewHolder1MK3, two more from
     * ViewHolderSSC up, two more from ViewHolder1MLHC up and three more for ViewHolderPK10. A PK10
     * holder clears ten balls, an LHC holder seven and a K3 holder three. The early return only
     * covers a holder outside the ViewHolder1MK3 chain, and createLotteryViewHolder builds none.
     */
    private void clearBalls(BaseLotteryViewHolder holder) {
        if (!(holder instanceof ViewHolder1MK3)) {
            return;
        }
        ViewHolder1MK3 h = (ViewHolder1MK3) holder;
        List<TextView> balls = new ArrayList<>(Arrays.asList(h.ball1, h.ball2, h.ball3));
        if (h instanceof ViewHolderSSC) {
            balls.addAll(Arrays.asList(((ViewHolderSSC) h).ball4, ((ViewHolderSSC) h).ball5));
        }
        if (h instanceof ViewHolder1MLHC) {
            balls.addAll(Arrays.asList(((ViewHolder1MLHC) h).ball6, ((ViewHolder1MLHC) h).ball7));
        }
        if (h instanceof ViewHolderPK10) {
            ViewHolderPK10 p = (ViewHolderPK10) h;
            balls.addAll(Arrays.asList(p.ball8, p.ball9, p.ball10));
        }
        // These balls always get a background from their number when bound, so it is cleared too.
        boolean numberedBackground = h instanceof ViewHolder1MLHC || h instanceof ViewHolderK3;
        // SSC, PCDD and plain 1MK3 holders lose only their text, since bind never sets their ball
        // backgrounds.
        for (TextView ball : balls) {
            ball.setText("");
            if (numberedBackground) {
                ball.setBackground(null);
            }
        }
        // K3 ball text is never set, so its sum line is the only text to clear; the loop above has
        // already removed its dice-face backgrounds.
        if (h instanceof ViewHolderK3) {
            ((ViewHolderK3) h).resultSum.setText("");
        }
        // The PCDD sum ball gets a numbered background in bindPcdd, so that background is cleared
        // together with both labels.
        if (h instanceof ViewHolderPCDD) {
            ((ViewHolderPCDD) h).resultSum.setText("");
            ((ViewHolderPCDD) h).resultSum.setBackground(null);
            ((ViewHolderPCDD) h).sumType.setText("");
        }
        // The seven zodiac labels and the 特码 line are derived from the numbers, so they are
        // emptied too.
        if (h instanceof ViewHolderLHC) {
            ViewHolderLHC l = (ViewHolderLHC) h;
            for (TextView zodiac : Arrays.asList(l.zodiac1, l.zodiac2, l.zodiac3, l.zodiac4, l.zodiac5, l.zodiac6, l.zodiac7)) {
                zodiac.setText("");
            }
            l.plusText.setText("");
        }
    }

    /**
     * Binds seven balls. Each gets a number-based circle background and a zodiac label below it,
     * coloured by LotteryUtils, so luckNumTemp needs at least seven entries; any extra entries are
     * ignored.
     */
    private void bindLhc(ViewHolderLHC holder, String[] luckNumTemp) {
        holder.ball1.setText(luckNumTemp[0]);
        holder.ball1.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[0]));
        holder.zodiac1.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[0]));
        holder.zodiac1.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[0])));
        holder.zodiac1.setVisibility(View.VISIBLE);

        holder.ball2.setText(luckNumTemp[1]);
        holder.ball2.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[1]));
        holder.zodiac2.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[1]));
        holder.zodiac2.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[1])));
        holder.zodiac2.setVisibility(View.VISIBLE);

        holder.ball3.setText(luckNumTemp[2]);
        holder.ball3.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[2]));
        holder.zodiac3.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[2]));
        holder.zodiac3.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[2])));
        holder.zodiac3.setVisibility(View.VISIBLE);

        holder.ball4.setText(luckNumTemp[3]);
        holder.ball4.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[3]));
        holder.zodiac4.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[3]));
        holder.zodiac4.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[3])));
        holder.zodiac4.setVisibility(View.VISIBLE);

        holder.ball5.setText(luckNumTemp[4]);
        holder.ball5.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[4]));
        holder.zodiac5.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[4]));
        holder.zodiac5.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[4])));
        holder.zodiac5.setVisibility(View.VISIBLE);

        holder.ball6.setText(luckNumTemp[5]);
        holder.ball6.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[5]));
        holder.zodiac6.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[5]));
        holder.zodiac6.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[5])));
        holder.zodiac6.setVisibility(View.VISIBLE);

        holder.ball7.setText(luckNumTemp[6]);
        holder.ball7.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(luckNumTemp[6]));
        holder.zodiac7.setText(LotteryUtils.formatBallNumber(context, luckNumTemp[6]));
        holder.zodiac7.setTextColor(context.getResources().getColor(LotteryUtils.getBallColorRes(luckNumTemp[6])));
        holder.zodiac7.setVisibility(View.VISIBLE);
        // The seventh number drives the 特码 line; a value that does not parse throws
        // NumberFormatException out to the catch in bindViewHolder.
        int num = Integer.valueOf(luckNumTemp[6]);//特码

        // Below 25 reads 小 and 25 or more 大; even reads 双 and odd 单. For 30 the line shows 大 then
        // 双, for 7 it shows 小 then 单.
        String strSmallBig = "<font color='#ec1d1d'>" + (num < 25 ? "小" : "大");
        String strSingleDouble = strSmallBig + "&nbsp;&nbsp;" + ((num % 2) == 0 ? "双" : "单") + "</font>";
        String strSameTemp = "特码:&nbsp;&nbsp;";
        String strSame = strSameTemp + strSingleDouble + "&nbsp;&nbsp;"
                + (LotteryUtils.isDomestic(num) ? "<font color='#26ab5f'>家禽</font>" : "<font color='#ec1d1d'>野兽</font>");

        // The text is HTML, so &nbsp; is used for gaps because plain spaces would collapse into
        // one. The font tags colour the size and parity labels, and 家禽 or 野兽 comes from
        // LotteryUtils.isDomestic.
        holder.plusText.setText(Html.fromHtml("&nbsp;&nbsp;" + strSame));
    }


    /**
     * Three dice backgrounds come from getK3Resource, but the sum adds every entry in the array,
     * so entries past the third count too. For 2,2,1 the sum is 5, not above 10, so 小, and odd, so
     * 单; for 4,4,3 it is 11, giving 大 and 单. Four &nbsp; separate each part because plain spaces
     * would collapse in HTML.
     */
    private void bindK3(ViewHolderK3 holder, String[] luckNumTemp) {
        holder.ball1.setBackgroundResource(getK3Resource(luckNumTemp[0]));
        holder.ball2.setBackgroundResource(getK3Resource(luckNumTemp[1]));
        holder.ball3.setBackgroundResource(getK3Resource(luckNumTemp[2]));

        int sum = 0;
        for (int i = 0; i < luckNumTemp.length; i++) {
            sum += Integer.parseInt(luckNumTemp[i]);
        }

        String strBigSmall = sum > 10 ? "大" : "小";
        String strSingleDouble = (sum % 2 == 0) ? "双" : "单";
        String strSumTemp = "和值:" + "&nbsp;&nbsp;&nbsp;&nbsp;";
        String strSum = strSumTemp + sum;
        String strBigSmallAppend = strSum + "<font color='#ec1d1d'>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + strBigSmall
                + "&nbsp;&nbsp;&nbsp;&nbsp;" + strSingleDouble + "</font>";

        holder.resultSum.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + strBigSmallAppend));
    }

    /**
     * Maps "1" to "6" to the matching dice image. Any other string, including " 1" or "01",
     * returns 0, and setBackgroundResource(0) removes the background.
     */
    private int getK3Resource(String key) {
        int image = 0;
        switch (key) {
            case "1":
                image = R.drawable.k3_rs_v1;
                break;
            case "2":
                image = R.drawable.k3_rs_v2;
                break;
            case "3":
                image = R.drawable.k3_rs_v3;
                break;
            case "4":
                image = R.drawable.k3_rs_v4;
                break;
            case "5":
                image = R.drawable.k3_rs_v5;
                break;
            case "6":
                image = R.drawable.k3_rs_v6;
                break;
        }
        return image;
    }


    /**
     * Sums all entries, then builds a zodiac label from LotteryUtils.getZodiacLabelHtml, 小 below
     * 14 and 大 from 14 up, and 双 or 单 by parity. For 3,5,6 the sum is 14, giving 大 and 双. The sum
     * is also the text of resultSum, whose circle background LotteryUtils.getBallCircleRes picks
     * from it.
     */
    private void bindPcdd(ViewHolderPCDD holder, String[] luckNumTemp) {
        int sum = 0;
        for (int i = 0; i < luckNumTemp.length; i++) {
            sum += Integer.parseInt(luckNumTemp[i]);
        }

        String zodiac = LotteryUtils.getZodiacLabelHtml(sum);
        String strBigSmall = sum < 14 ? "小" : "大";
        String strSingleDouble = (sum % 2 == 0) ? "双" : "单";
        String strSumTemp = zodiac + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color='#ec1d1d'>" + strBigSmall;
        String strBigSmallSingleDoubleTemp = strSumTemp + "&nbsp;&nbsp;&nbsp;&nbsp;" + strSingleDouble + "</font>";

        holder.sumType.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + strBigSmallSingleDoubleTemp));
        holder.resultSum.setText(String.valueOf(sum));
        holder.resultSum.setBackgroundResource(LotteryUtils.getBallCircleRes(String.valueOf(sum), true));
    }


    //重写这个方法来记录当前item view的类型
    @Override
    public int getItemViewType(int position) {
        // Unlisted type strings fall to 0, the PK10 layout. For "quanquan" the entry count picks
        // the layout: 10 gives 0, 5 gives 1 (11s5 layout, SSC holder), 3 gives 5 (1mks layout).
        // Any other count stays 0, and with fewer than ten entries the PK10 bind then throws and
        // the row is hidden.
        int viewType = 0;
        switch (models.get(position).type) {
            case "pk10":
                viewType = 0;
                break;
            case "quanquan":
                String[] result = models.get(position).number.split(",");//2,2,1
                viewType = 0;
                switch (result.length) {
                    case 10:
                        viewType = 0;
                        break;
                    case 5:
                        viewType = 1;
                        break;
                    case 3:
                        viewType = 5;
                        break;
                }
                break;
            case "pcdd":
                viewType = 2;
                break;
            case "touzi":
                viewType = 3;
                break;
            case "lhc":
                viewType = 4;
                break;
        }
        return viewType;
    }


    /**
     * Holds the four views shared by every layout; a layout without tv_open_name, tv_open_time,
     * tv_open_issue or imv_icon leaves that field null, and the first bind that uses it throws.
     */
    public class BaseLotteryViewHolder extends BaseViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView issueText;
        public ImageView iconView;

        public BaseLotteryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_open_name);
            timeText = itemView.findViewById(R.id.tv_open_time);
            issueText = itemView.findViewById(R.id.tv_open_issue);
            iconView = itemView.findViewById(R.id.imv_icon);
        }
    }

    /**
     * Adds balls four and five. Each ball is looked up inside its container (o4, o5) and then by
     * tv_op_result, so a layout without a container makes construction throw.
     */
    public class ViewHolderSSC extends ViewHolder1MK3 {
        public TextView ball4;
        public TextView ball5;

        public ViewHolderSSC(View itemView) {
            super(itemView);
            ball4 = itemView.findViewById(R.id.o4).findViewById(R.id.tv_op_result);
            ball5 = itemView.findViewById(R.id.o5).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Base of every ball holder: balls one to three sit in containers o1 to o3, each holding a
     * tv_op_result text view.
     */
    public class ViewHolder1MK3 extends BaseLotteryViewHolder {
        public TextView ball1;
        public TextView ball2;
        public TextView ball3;

        public ViewHolder1MK3(View itemView) {
            super(itemView);
            ball1 = itemView.findViewById(R.id.o1).findViewById(R.id.tv_op_result);
            ball2 = itemView.findViewById(R.id.o2).findViewById(R.id.tv_op_result);
            ball3 = itemView.findViewById(R.id.o3).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Adds balls six and seven from o6 and o7. The PK10 and LHC holders both extend this tier, and
     * clearBalls uses it to find the balls that carry numbered backgrounds.
     */
    public class ViewHolder1MLHC extends ViewHolderSSC {
        public TextView ball6;
        public TextView ball7;

        public ViewHolder1MLHC(View itemView) {
            super(itemView);
            ball6 = itemView.findViewById(R.id.o6).findViewById(R.id.tv_op_result);
            ball7 = itemView.findViewById(R.id.o7).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * Ten balls in all, from containers o1 to o10.
     */
    public class ViewHolderPK10 extends ViewHolder1MLHC {
        public TextView ball8;
        public TextView ball9;
        public TextView ball10;

        public ViewHolderPK10(View itemView) {
            super(itemView);
            ball8 = itemView.findViewById(R.id.o8).findViewById(R.id.tv_op_result);
            ball9 = itemView.findViewById(R.id.o9).findViewById(R.id.tv_op_result);
            ball10 = itemView.findViewById(R.id.o10).findViewById(R.id.tv_op_result);
        }
    }

    /**
     * resultSum is the tv_plus view inside the result container and shows the 和值 line built in
     * bindK3.
     */
    public class ViewHolderK3 extends ViewHolder1MK3 {
        private TextView resultSum;//和值

        public ViewHolderK3(View itemView) {
            super(itemView);
            resultSum = itemView.findViewById(R.id.result).findViewById(R.id.tv_plus);
        }
    }

    /**
     * Both views sit in the result container: resultSum shows the bare sum on a circle and sumType
     * the HTML label line.
     */
    public class ViewHolderPCDD extends ViewHolder1MK3 {
        private TextView resultSum;//和值
        private TextView sumType;//大小单双组合


        public ViewHolderPCDD(View itemView) {
            super(itemView);
            resultSum = itemView.findViewById(R.id.result).findViewById(R.id.tv_result_sum);
            sumType = itemView.findViewById(R.id.result).findViewById(R.id.tv_sum_type);
        }
    }

    /**
     * Adds a tv_op_zodiac label in each of o1 to o7, plus the 特码 line, tv_plus inside
     * container_shape.
     */
    public class ViewHolderLHC extends ViewHolder1MLHC {

        private TextView zodiac1;
        private TextView zodiac2;
        private TextView zodiac3;
        private TextView zodiac4;
        private TextView zodiac5;
        private TextView zodiac6;
        private TextView zodiac7;
        private TextView plusText;

        public ViewHolderLHC(View itemView) {
            super(itemView);
            zodiac1 = itemView.findViewById(R.id.o1).findViewById(R.id.tv_op_zodiac);
            zodiac2 = itemView.findViewById(R.id.o2).findViewById(R.id.tv_op_zodiac);
            zodiac3 = itemView.findViewById(R.id.o3).findViewById(R.id.tv_op_zodiac);
            zodiac4 = itemView.findViewById(R.id.o4).findViewById(R.id.tv_op_zodiac);
            zodiac5 = itemView.findViewById(R.id.o5).findViewById(R.id.tv_op_zodiac);
            zodiac6 = itemView.findViewById(R.id.o6).findViewById(R.id.tv_op_zodiac);
            zodiac7 = itemView.findViewById(R.id.o7).findViewById(R.id.tv_op_zodiac);
            plusText = itemView.findViewById(R.id.container_shape).findViewById(R.id.tv_plus);
        }
    }
}
