/*
 * Binds the long-dragon rows: each row names a lottery and a play, shows the streak count and two
 * betting choices, and lets the user select one of them. bindItem fills the texts, colours the
 * result badge by playMethod and loads the lottery icon. It then decides from the nested item's
 * last draw numbers and from isSelEnable whether the choices can be tapped. Selection lives in
 * each model's sel field (1 for the first choice, 2 for the second, -1 for none) and applies
 * across the whole list: tapping a choice clears every other row's sel and calls
 * notifyDataSetChanged, so every row is rebound from its model.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LongDragonModel;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.List;

/**
 * 长龙助手适配器
 */

public class LongDragonAdapter extends BaseQuickAdapter<LongDragonModel, BaseViewHolder> {

    /**
     * Built once and reused for every icon load: full disk caching, with the default icon as both
     * placeholder and error image.
     */
    private RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.icon_dft).error(R.drawable.icon_dft);

    public LongDragonAdapter(@Nullable List<LongDragonModel> data) {
        super(R.layout.item_chl, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LongDragonModel item) {
        // Full binds from the base adapter go straight to bindItem.
        bindItem(helper, item);
    }


    protected void bindItem(BaseViewHolder helper, LongDragonModel item) {
        try {
            helper.setText(R.id.tv_chl_lottery, item.lotteryName);
            helper.setText(R.id.tv_chl_way, item.playWay);
            helper.setText(R.id.tv_chl_result, item.playMethod);
            // The count gets the issue suffix; e.g. a playIssueCount of 5 becomes "5期".
            helper.setText(R.id.tv_chl_count, item.playIssueCount + "期");
            helper.setText(R.id.tv_chl_first, item.getFirstStr());
            helper.setText(R.id.tv_chl_second, item.getSecondStr());
            TextView wayV = helper.getView(R.id.tv_chl_way);
            // The play-way label shrinks uniformly between 7sp and 11sp in 1sp steps so that long
            // names fit its width.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(wayV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(wayV, 7, 11, 1, TypedValue.COMPLEX_UNIT_SP);
            helper.addOnClickListener(R.id.container_chl_first);
            helper.addOnClickListener(R.id.container_chl_second);
            // The badge background follows the play method: big, small, single and double each
            // have their own shape, and any other value gets the orange rounded shape.
            switch (item.playMethod) {
                case "大":
                    helper.setBackgroundRes(R.id.tv_chl_result, R.drawable.shape_chl_big);
                    break;
                case "小":
                    helper.setBackgroundRes(R.id.tv_chl_result, R.drawable.shape_chl_small);
                    break;
                case "单":
                    helper.setBackgroundRes(R.id.tv_chl_result, R.drawable.shape_chl_single);
                    break;
                case "双":
                    helper.setBackgroundRes(R.id.tv_chl_result, R.drawable.shape_chl_double);
                    break;
                default:
                    helper.setBackgroundRes(R.id.tv_chl_result, R.drawable.shape_solid_corner_orange_3dp);
                    break;
            }
            // BaseViewHolder.setGone(id, true) makes the view visible, so the odds labels appear
            // only for a logged-in account, and both carry the same odds.
            if (AccountProvider.getInstance().isLoggedIn()) {
                helper.setGone(R.id.tv_chl_fodd, true);
                helper.setGone(R.id.tv_chl_sodd, true);
                helper.setText(R.id.tv_chl_fodd, "奖" + item.getOdds());
                helper.setText(R.id.tv_chl_sodd, "奖" + item.getOdds());
            } else {
                helper.setGone(R.id.tv_chl_fodd, false);
                helper.setGone(R.id.tv_chl_sodd, false);
            }
            // The icon URL comes from the config loader and falls back to the value stored under
            // LotteryId plus the id; when both are empty no load is started.
            String iconUrl = LhcConfigLoader.getInstance().getUrl(item.lotteryId);
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = SpUtils.getString("LotteryId" + item.lotteryId, "");
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(mContext).load(iconUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.civ_chl));
            }
            // Backgrounds are set from sel before the enable check; the disabled branch below
            // overrides them to the unselected state.
            helper.setBackgroundRes(R.id.container_chl_first, item.sel == 1 ? R.drawable.item_chl_selector_p : R.drawable.item_chl_selector_n);
            helper.setBackgroundRes(R.id.container_chl_second, item.sel == 2 ? R.drawable.item_chl_selector_p : R.drawable.item_chl_selector_n);
            // A row is selectable only when the last draw has comma-separated numbers and the
            // model allows selection; e.g. "3,5,8" with isSelEnable true enables it, while "" or
            // "8" disables it.
            boolean isEnable = !TextUtils.isEmpty(item.item.lastLuckyNumbers) && item.item.lastLuckyNumbers.contains(",") && item.isSelEnable;
            if (isEnable) {
                helper.setText(R.id.tv_chl_countdown, LotteryUtils.formatDuration(mContext, item.item.showTime));
                helper.setGone(R.id.view_mask, false);
                helper.getView(R.id.container_chl_first).setEnabled(true);
                helper.getView(R.id.container_chl_second).setEnabled(true);
                // The current issue gets the suffix; an empty issue leaves the label blank.
                helper.setText(R.id.tv_chl_issue, TextUtils.isEmpty(item.item.currentIssue) ? "" : item.item.currentIssue + "期");
                // A selected choice shows white text and odds, while unselected choices keep red
                // text and gray odds.
                helper.setTextColor(R.id.tv_chl_second, item.sel == 2 ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.tv_red));
                helper.setTextColor(R.id.tv_chl_first, item.sel == 1 ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.tv_red));
                helper.setTextColor(R.id.tv_chl_fodd, item.sel == 1 ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.tv_gray));
                helper.setTextColor(R.id.tv_chl_sodd, item.sel == 2 ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.tv_gray));
            } else {
                // While the row is not selectable it shows the drawing-in-progress text, covers
                // itself with the mask and disables both choice containers.
                helper.setText(R.id.tv_chl_countdown, "开奖中...");
                // If the draw numbers are present, only isSelEnable has disabled the row, so the
                // current issue is shown; otherwise the last issue is shown.
                if (!TextUtils.isEmpty(item.item.lastLuckyNumbers) && item.item.lastLuckyNumbers.contains(",")) {
                    helper.setText(R.id.tv_chl_issue, TextUtils.isEmpty(item.item.currentIssue) ? "" : item.item.currentIssue + "期");
                } else {
                    helper.setText(R.id.tv_chl_issue, TextUtils.isEmpty(item.item.lastIssue) ? "" : item.item.lastIssue + "期");
                }
                helper.setGone(R.id.view_mask, true);
                helper.getView(R.id.container_chl_first).setEnabled(false);
                helper.getView(R.id.container_chl_second).setEnabled(false);
                helper.setTextColor(R.id.tv_chl_first, ContextCompat.getColor(mContext, R.color.tv_gray));
                helper.setTextColor(R.id.tv_chl_second, ContextCompat.getColor(mContext, R.color.tv_gray));
                helper.setTextColor(R.id.tv_chl_fodd, ContextCompat.getColor(mContext, R.color.tv_gray));
                helper.setTextColor(R.id.tv_chl_sodd, ContextCompat.getColor(mContext, R.color.tv_gray));
                helper.setBackgroundRes(R.id.container_chl_first, R.drawable.item_chl_selector_n);
                helper.setBackgroundRes(R.id.container_chl_second, R.drawable.item_chl_selector_n);
                // Clearing sel here drops any selection once the row stops being selectable, so a
                // later rebind does not show it as chosen.
                item.sel = -1;
            }
            // Replaces the container's click listener; the sound player receives the stored
            // key_allow_choose_num_alert flag, which defaults to true.
            helper.getView(R.id.container_chl_first).setOnClickListener(v -> {
                new SoundPlayer().play(mContext, R.raw.click, SpUtils.getBoolean("key_allow_choose_num_alert", true));
                // Tapping an already chosen first choice deselects it; any other tap clears sel in
                // every model, so at most one choice in the list stays selected.
                if (item.sel == 1) {
                    item.sel = -1;
                    helper.setTextColor(R.id.tv_chl_first, ContextCompat.getColor(mContext, R.color.tv_red));
                    helper.setTextColor(R.id.tv_chl_fodd, ContextCompat.getColor(mContext, R.color.tv_red));
                    helper.setBackgroundRes(R.id.container_chl_first, R.drawable.item_chl_selector_n);
                } else {
                    for (LongDragonModel model : getData()) {
                        model.sel = -1;
                    }
                    item.sel = 1;
                    helper.setTextColor(R.id.tv_chl_first, ContextCompat.getColor(mContext, R.color.white));
                    helper.setTextColor(R.id.tv_chl_fodd, ContextCompat.getColor(mContext, R.color.white));
                    helper.setBackgroundRes(R.id.container_chl_first, R.drawable.item_chl_selector_p);
                }
                // The direct colour changes above are overwritten by the full rebind, which
                // repaints every row from its sel value, including rows whose selection was just
                // cleared.
                notifyDataSetChanged();
            });
            // Mirrors the first handler for the second choice, using sel value 2.
            helper.getView(R.id.container_chl_second).setOnClickListener(v -> {
                new SoundPlayer().play(mContext, R.raw.click, SpUtils.getBoolean("key_allow_choose_num_alert", true));
                if (item.sel == 2) {
                    item.sel = -1;
                    helper.setTextColor(R.id.tv_chl_second, ContextCompat.getColor(mContext, R.color.tv_red));
                    helper.setTextColor(R.id.tv_chl_sodd, ContextCompat.getColor(mContext, R.color.tv_red));
                    helper.setBackgroundRes(R.id.container_chl_second, R.drawable.item_chl_selector_n);
                } else {
                    for (LongDragonModel model : getData()) {
                        model.sel = -1;
                    }
                    item.sel = 2;
                    helper.setTextColor(R.id.tv_chl_second, ContextCompat.getColor(mContext, R.color.white));
                    helper.setTextColor(R.id.tv_chl_sodd, ContextCompat.getColor(mContext, R.color.white));
                    helper.setBackgroundRes(R.id.container_chl_second, R.drawable.item_chl_selector_p);
                }
                notifyDataSetChanged();
            });
        } catch (Exception e) {
            // A bind failure is printed and logged with its message, and the row keeps whatever
            // was set before the exception.
            e.printStackTrace();
            LogFacade.logDebug("Refresh-Request --->" + e.getMessage());
        }
    }

}
