/*
 * Binds each report item's name and amount into a grid cell.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.ProfitLossItem;

import java.util.List;

/**
 * Grid cells of the profit report's other items: the item's name over its amount.
 */
public class ProfitLossAdapter extends BaseQuickAdapter<ProfitLossItem, BaseViewHolder> {

    public ProfitLossAdapter(@Nullable List<ProfitLossItem> data) {
        super(R.layout.item_profit_loss, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProfitLossItem item) {
        // The amount is passed as a format argument to the profit_amount string resource, so that
        // resource decides its text and decimals.
        helper.setText(R.id.tv_profit_name, item.getName())
                .setText(R.id.tv_profit_amount, mContext.getString(R.string.profit_amount, item.getAmount()));
    }
}
