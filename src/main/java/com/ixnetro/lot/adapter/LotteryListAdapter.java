/*
 * Binds lottery rows in a RecyclerView. Each row's layout follows the column count of the shared
 * GridLayoutManager: one column uses item_lottery_list, and any other count uses
 * item_lottery_list_grid. Each bind sets the name and icon, then either an index description or
 * the issue, the countdown and the last drawn numbers. The numbers are drawn as HTML text, as die
 * faces with a total, or as a sum expression. A payload bind rewrites only the countdown text, so
 * timers can tick without rebuilding rows.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.List;
import java.util.regex.Pattern;

public class LotteryListAdapter extends BaseMultiItemQuickAdapter<LotteryModel, BaseViewHolder> {

    /**
     * Shared with the RecyclerView. Its span count is read on every type lookup and every bind, so
     * rows switch layout only after they are rebound.
     */
    private GridLayoutManager gridLayoutManager;

    public LotteryListAdapter(@Nullable List<LotteryModel> data, GridLayoutManager grid) {
        super(data);
        gridLayoutManager = grid;
        // These type keys must match the values returned by getDefItemViewType.
        addItemType(1, R.layout.item_lottery_list);
        addItemType(2, R.layout.item_lottery_list_grid);
    }

    //按列数区分不同的布局样式
    @Override
    protected int getDefItemViewType(int position) {
        // The type comes from the span count, not from the model, so all rows use the same layout:
        // span count 1 gives type 1, and any other count gives type 2.
        if (gridLayoutManager.getSpanCount() != 1){//判断需要使用的布局
            return 2;
        }
        return 1;
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryModel lotteryModel) {
        bindItem(helper, lotteryModel);
    }

    protected void bindItem(BaseViewHolder holder, LotteryModel lotteryModel) {
        holder.setText(R.id.tv_lottery_name, lotteryModel.name);
        //加载彩票icon
        loadLotteryIcon(holder, lotteryModel);

        // True only when the span count is 1, which is the item_lottery_list layout. The dist text
        // and the number row are only touched in that case.
        boolean isGridLayout = gridLayoutManager.getSpanCount() == 1;
        // Rows of type "j" show no countdown. In the single-column layout they hide the issue and
        // number row and put indexDesc in the dist text; in the other layout they show indexDesc
        // in the issue view instead.
        if ("j".equals(lotteryModel.type)) {
            holder.setGone(R.id.tv_lottery_countdown, false);
            if (isGridLayout) {
                holder.setGone(R.id.tv_lottery_issue, false);
                holder.setText(R.id.tv_lottery_dist, lotteryModel.indexDesc);
                holder.setGone(R.id.lvg_lottery_number, false);
            } else {
                holder.setGone(R.id.tv_lottery_issue, true);
                holder.setText(R.id.tv_lottery_issue, lotteryModel.indexDesc);
            }
        } else {
            // Visibility is set explicitly on both branches because recycled row views would
            // otherwise keep the state of the last item bound to them.
            holder.setGone(R.id.tv_lottery_issue, true);
            holder.setGone(R.id.tv_lottery_countdown, true);
            if (isGridLayout) {
                holder.setGone(R.id.lvg_lottery_number, true);
            }
            // For example, lastIssue "20" gives 第20期.
            holder.setText(R.id.tv_lottery_issue, String.format("第%s期", lotteryModel.lastIssue));
            // A digits-only current issue gets a dist line and a countdown from showTime. Any
            // other value, such as a status text, is shown as-is in the dist line and the
            // countdown is blanked.
            if (Pattern.matches("^\\d+$", lotteryModel.currentIssue)) {
                if (isGridLayout) {
                    holder.setText(R.id.tv_lottery_dist, String.format("距第%s期 截止还有", lotteryModel.currentIssue));
                }
                holder.setText(R.id.tv_lottery_countdown, LotteryUtils.formatDuration(mContext, lotteryModel.showTime));
            } else {
                if (isGridLayout) {
                    holder.setText(R.id.tv_lottery_dist, lotteryModel.currentIssue);
                }
                holder.setText(R.id.tv_lottery_countdown, "");
            }
            if (isGridLayout) {
                LinearLayout lvgNumber = holder.getView(R.id.lvg_lottery_number);
                // Recycled rows still hold the number views of their previous item, so those views
                // are removed first. If lastLuckyNumbers matches none of the cases below, the row
                // stays empty.
                lvgNumber.removeAllViews();
                // A draw-in-progress marker is shown as HTML text. Otherwise only strings of
                // digits and commas are drawn, and the suffix of lotteryClassName picks the style.
                if (lotteryModel.lastLuckyNumbers != null && lotteryModel.lastLuckyNumbers.contains("正在开奖")) {
                    addHtmlNumbers(lvgNumber, lotteryModel.lastLuckyNumbers);
                } else if (!TextUtils.isEmpty(lotteryModel.lastLuckyNumbers)
                        && Pattern.matches("^[\\d,]+$", lotteryModel.lastLuckyNumbers)) {
                    if (lotteryModel.lotteryClassName.endsWith("QuickThree")) {
                        // For example, "2,4,6" becomes three die faces followed by the total 12.
                        addBallImages(lvgNumber, lotteryModel.lastLuckyNumbers.split(","));
                    } else if (lotteryModel.lotteryClassName.endsWith("SixMark")) {
                        String sum = LotteryUtils.formatSumExpression(lotteryModel.lastLuckyNumbers, false);
                        addHtmlNumbers(lvgNumber, sum);
                    } else if (lotteryModel.lotteryClassName.endsWith("PCEggs")
                            || lotteryModel.lotteryClassName.endsWith("Luck28")) {
                        addSumBalls(lvgNumber, lotteryModel.lastLuckyNumbers.split(","));
                    } else {
                        addHtmlNumbers(lvgNumber, lotteryModel.lastLuckyNumbers);
                    }
                }
            }
        }
    }

    private void loadLotteryIcon(BaseViewHolder helper, LotteryModel lotteryModel) {
        if (null != lotteryModel){
            // The config loader is asked first. An empty result falls back to the value stored in
            // SpUtils under "LotteryId" plus the id.
            String iconUrl = LhcConfigLoader.getInstance().getUrl(lotteryModel.lotteryId);
            if ("".equals(iconUrl)){
                iconUrl = SpUtils.getString("LotteryId"+lotteryModel.lotteryId,"");
            }
            if (null != iconUrl && !"".equals(iconUrl)){
                // Disk caching is off, so the image is fetched again whenever it is not in memory.
                // The placeholder shows while it loads.
                Glide.with(mContext).load(iconUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.icon_dft)).into((ImageView) helper.getView(R.id.imv_lottery));
            } else {
                ImageView icon = helper.getView(R.id.imv_lottery);
                // Clearing cancels any load still pending on this recycled ImageView, so an
                // earlier item's icon cannot arrive after the default is set.
                Glide.with(mContext).clear(icon);
                icon.setImageResource(R.drawable.icon_dft);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind through the base adapter, which ends in convert.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Any non-empty payload list is treated as a countdown tick, and its first element
            // must be a Long. Only the countdown text changes; the icon and numbers are left
            // untouched.
            Long time = (Long) payloads.get(0);
            holder.setText(R.id.tv_lottery_countdown, LotteryUtils.formatDuration(mContext, time));
        }
    }

    /**
     * Commas become spaces before HTML parsing, so "1,2,3" shows as "1 2 3", and any markup in the
     * string is rendered.
     */
    private void addHtmlNumbers(LinearLayout lvNumbers, String lastLuckyNumbers) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(mContext);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.tv_red));
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(Html.fromHtml(lastLuckyNumbers.replace(",", " ")));
        lvNumbers.addView(tv, params);
    }

    private void addSumBalls(LinearLayout lvNumbers, String[] split) {
        // For "3,5,9" the views read 3 + 5 + 9 = 17, and 17 is colored by
        // getBallColorResByNumber(17). A single "7" gives 7 = 7.
        int sum = 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dip2px(mContext, 2), 0, DensityUtils.dip2px(mContext, 2), 0);
        for (int i = 0; i < split.length; i++) {
            // An entry that fails to parse adds 0 to the sum but still shows its own text.
            sum += parseIntSafe(split[i]);
            TextView tv = new TextView(mContext);
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tv_red));
            tv.setTextSize(11);
            tv.setText(split[i]);
            lvNumbers.addView(tv, params);
            // Every entry except the last is followed by a plus; the last one gets the equals sign
            // and the total instead.
            if (i < split.length - 1) {
                View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
                ((TextView) plusView.findViewById(R.id.tv_plus)).setText("+");
                lvNumbers.addView(plusView);
            } else {
                View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
                ((TextView) plusView.findViewById(R.id.tv_plus)).setText("=");
                lvNumbers.addView(plusView);

                TextView tv1 = new TextView(mContext);
                tv1.setText(String.valueOf(sum));
                tv1.setTextSize(11);
                tv1.setTextColor(ContextCompat.getColor(mContext, LotteryUtils.getBallColorResByNumber(sum)));
                lvNumbers.addView(tv1, params);
            }
        }
    }

    private void addBallImages(LinearLayout lvNumbers, String[] split) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext, 16), DensityUtils.dip2px(mContext, 16));
        params.setMargins(DensityUtils.dip2px(mContext, 2), 0, DensityUtils.dip2px(mContext, 2), 0);
        for (int i = 0; i < split.length; i++) {
            TextView imageView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.open_result_num, null);
            // Values 1 to 6 pick a die-face background. Any other value keeps the default
            // background of open_result_num.
            switch (split[i]) {
                case "1":
                    imageView.setBackgroundResource(R.drawable.k3_rs_v1);
                    break;
                case "2":
                    imageView.setBackgroundResource(R.drawable.k3_rs_v2);
                    break;
                case "3":
                    imageView.setBackgroundResource(R.drawable.k3_rs_v3);
                    break;
                case "4":
                    imageView.setBackgroundResource(R.drawable.k3_rs_v4);
                    break;
                case "5":
                    imageView.setBackgroundResource(R.drawable.k3_rs_v5);
                    break;
                case "6":
                    imageView.setBackgroundResource(R.drawable.k3_rs_v6);
                    break;
            }
            lvNumbers.addView(imageView, params);
            // The total is added once, after the last face. For example, "1,3,5" ends with a label
            // reading 和值：9, preceded by two spaces.
            if (i == (split.length - 1)) {
                int sum = 0;
                for (int j = 0; j < split.length; j++) {
                    sum += parseIntSafe(split[j]);
                }
                View plusView = LayoutInflater.from(mContext).inflate(R.layout.open_result_plus, null);
                ((TextView) plusView.findViewById(R.id.tv_plus)).setText("  和值：".concat(String.valueOf(sum)));
                lvNumbers.addView(plusView);
            }
        }
    }

    private int parseIntSafe(String text) {
        // Any text that Integer.parseInt rejects gives 0, such as an empty string or
        // "99999999999", which is beyond int range. One bad entry therefore never stops the row
        // from binding.
        int number = 0;
        try {
            number = Integer.parseInt(text);
        } catch (Exception e) {
        }
        return number;
    }
}
