/*
 * Binds each recharge channel's title, maintenance state and icon.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.PayWayModel2;

import java.util.List;

/**
 * Rows of the recharge channels. A channel without pay ways is marked as under maintenance.
 */
public class RechargeAdatper extends BaseQuickAdapter<PayWayModel2, BaseViewHolder> {

    public RechargeAdatper(@Nullable List<PayWayModel2> data) {
        super(R.layout.item_recharge_channel, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayWayModel2 item) {
        // A null or empty pay-way list counts as maintenance; otherwise the state text is cleared,
        // which a reused row needs.
        boolean maintaining = item.payways == null || item.payways.isEmpty();
        // Only the type "bank" gets the bank icon; any other type, or null, gets the online icon.
        helper.setText(R.id.tv_channel_title, item.title)
                .setText(R.id.tv_channel_state, maintaining ? "维护中" : "")
                .setImageResource(R.id.iv_channel_icon, "bank".equals(item.type) ? R.drawable.ic_pay_bank : R.drawable.ic_pay_online);
    }
}
