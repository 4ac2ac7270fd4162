/*
 * Fills one item_money_record row for each withdrawal record, the same way as recharge rows but
 * with the status text from TransactionStatus.getWithdrawStatusText. It shows the order number,
 * the amount, the apply time, and the status coloured by its code.
 */
package com.ixnetro.lot.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.RecordWithdrawModel;
import com.ixnetro.lot.util.TransactionStatus;

import java.util.Locale;

public class RecordWithdrawItemAdapter extends BaseQuickAdapter<RecordWithdrawModel, BaseViewHolder> {

    public RecordWithdrawItemAdapter() {
        super(R.layout.item_money_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordWithdrawModel item) {
        // The China locale is passed so digit and separator formatting stays fixed whatever the
        // device locale is.
        helper.setText(R.id.tv_order_no, String.format(Locale.CHINA, mContext.getString(R.string.record_order_no), item.orderId));
        // Code 2 is red and code 3 is black; any other code, including unknown values, is shown in
        // orange.
        if (item.status == 2) {
            helper.setTextColor(R.id.tv_money_status, mContext.getResources().getColor(R.color.tv_red));
        }else if (item.status == 3) {
            helper.setTextColor(R.id.tv_money_status, mContext.getResources().getColor(R.color.tv_black));
        }else {
            helper.setTextColor(R.id.tv_money_status, mContext.getResources().getColor(R.color.tv_orange));
        }
        // The colour is set before the text; both depend only on item.status.
        helper.setText(R.id.tv_money_status, TransactionStatus.getWithdrawStatusText(item.status));
        helper.setText(R.id.tv_money_number, String.format(Locale.CHINA, mContext.getString(R.string.record_money), item.amount));
        helper.setText(R.id.tv_record_time, item.applyTime);
    }
}
