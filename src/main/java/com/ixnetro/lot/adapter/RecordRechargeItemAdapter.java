/*
 * Fills one item_money_record row for each recharge record: the formatted order number, a status
 * text coloured by status code, the formatted amount, and the apply time. The status text comes
 * from TransactionStatus.getRechargeStatusText, and the colour choice depends only on the numeric
 * status.
 */
package com.ixnetro.lot.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.RecordRechargeModel;
import com.ixnetro.lot.util.TransactionStatus;

import java.util.Locale;

public class RecordRechargeItemAdapter extends BaseQuickAdapter<RecordRechargeModel, BaseViewHolder> {

    public RecordRechargeItemAdapter() {
        super(R.layout.item_money_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordRechargeModel item){
        // The order id is placed into the record_order_no format string using the China locale.
        helper.setText(R.id.tv_order_no, String.format(Locale.CHINA, mContext.getString(R.string.record_order_no), item.orderId));
        // Status 2 is shown in red and 3 in black; every other code, including unknown ones, falls
        // through to orange.
        if (item.status == 2) {
            helper.setTextColor(R.id.tv_money_status, mContext.getResources().getColor(R.color.tv_red));
        }else if (item.status == 3) {
            helper.setTextColor(R.id.tv_money_status, mContext.getResources().getColor(R.color.tv_black));
        }else {
            helper.setTextColor(R.id.tv_money_status, mContext.getResources().getColor(R.color.tv_orange));
        }
        helper.setText(R.id.tv_money_status, TransactionStatus.getRechargeStatusText(item.status));
        // The amount goes through the record_money format string, so its shape (decimals, currency
        // sign) depends on that resource's format specifier.
        helper.setText(R.id.tv_money_number, String.format(Locale.CHINA,  mContext.getString(R.string.record_money), item.amount));
        helper.setText(R.id.tv_record_time, item.applyTime);
    }
}
