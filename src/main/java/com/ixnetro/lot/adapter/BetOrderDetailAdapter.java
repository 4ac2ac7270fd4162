/*
 * Fills bet-order detail rows from item_order_detail with the log text, the fee and a status line.
 * Because views are recycled, the status view's original text colors are cached in its own tag on
 * first bind and restored on each later bind. A positive win then takes precedence, then status 10
 * in red, then plain status text.
 */
package com.ixnetro.lot.adapter;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.OrderDetailModel;
import com.ixnetro.lot.util.OrderStatusHelper;

import java.util.List;
import java.util.Locale;

public class BetOrderDetailAdapter extends BaseQuickAdapter<OrderDetailModel, BaseViewHolder> {
    public BetOrderDetailAdapter(@Nullable List<OrderDetailModel> data) {
        super(R.layout.item_order_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel item) {
        convertItem(helper,item);
    }

    protected void convertItem(BaseViewHolder helper, OrderDetailModel item) {
        // A null item binds nothing, so the row keeps whatever the recycled view last showed.
        if (item != null) {
            helper.setText(R.id.tv_item_order_record, item.log)
                    .setText(R.id.tv_item_order_money, String.format(Locale.CHINA, "%.2f", item.fee / 100F));
            TextView statusTv = helper.getView(R.id.tv_item_order_status);
            ColorStateList defaultColors = (ColorStateList) statusTv.getTag(R.id.tv_item_order_status);
            if (defaultColors == null) {
                defaultColors = statusTv.getTextColors();
                statusTv.setTag(R.id.tv_item_order_status, defaultColors);
            }
            // Resetting here, before the branches, stops red from an earlier status-10 row
            // carrying over to a recycled view.
            statusTv.setTextColor(defaultColors);
            if (item.win > 0) {
                // The win amount is turned into a string and put into the resource format. The
                // result is parsed as HTML, so markup in that resource is rendered.
                statusTv.setText(Html.fromHtml(String.format(Locale.CHINA, mContext.getString(R.string.order_win_money), item.win + "")));
            } else if (item.status == 10) {
                statusTv.setText(OrderStatusHelper.getStatusText(mContext, item.status));
                statusTv.setTextColor(statusTv.getResources().getColor(R.color.tv_red));
            } else {
                statusTv.setText(OrderStatusHelper.getStatusText(mContext, item.status));
            }
        }
    }
}
