/*
 * Binds bet order rows into item_bet_order, showing the lottery name, amount, time, a status line
 * and a play description whose form depends on the lottery id.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.Nullable;
import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.util.OrderStatusHelper;

import java.util.List;
import java.util.Locale;

public class OrderRecordsAdapter extends BaseQuickAdapter<BetOrderModel, BaseViewHolder> {

    public OrderRecordsAdapter(@Nullable List<BetOrderModel> data) {
        super(R.layout.item_bet_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BetOrderModel betOrderModel) {
        bindItem(helper, betOrderModel);
    }

    protected void bindItem(BaseViewHolder holder, BetOrderModel model) {
        holder.setText(R.id.tv_order_name, model.lotteryName)
                .setText(R.id.tv_order_money, String.format(Locale.CHINA, mContext.getString(R.string.order_money_status), model.totalFee))
                .setText(R.id.tv_order_time, model.betTime);
        String statusText = OrderStatusHelper.getStatusText(mContext, model.status);
        // A win is detected by comparing localized text, so it applies only when the helper
        // returns exactly the order_status_win string. In that case the line shows winFee as HTML
        // instead.
        if (statusText.equals(mContext.getString(R.string.order_status_win))) {
            holder.setText(R.id.tv_order_status, Html.fromHtml(String.format(Locale.CHINA, mContext.getString(R.string.order_win_money), model.winFee)));
        } else {
            holder.setText(R.id.tv_order_status, statusText);
        }
        // Ids above 100000 show content and hide the issue. An id of 100000 or below shows "group
        // - play" and makes the issue visible.
        if (model.lotteryId > 100000) {
            holder.setText(R.id.tv_order_play, model.content).setGone(R.id.tv_order_issue, false);
        } else {
            holder.setGone(R.id.tv_order_issue, true)
                    .setText(R.id.tv_order_play, model.groupName.concat(" - ").concat(model.playName))
                    .setText(R.id.tv_order_issue, String.format(Locale.CHINA, mContext.getString(R.string.order_issue), model.issue));
        }
    }
}
