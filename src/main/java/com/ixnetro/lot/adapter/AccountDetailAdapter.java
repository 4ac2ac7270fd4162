/*
 * Fills account-change list rows from item_account_detail by way of convert, which hands each
 * record to convertDetail. Each row shows the order id, the balance before and after, the time
 * with any rebate remark, a type label and the signed change amount. Type labels come from a
 * code-to-name table that addTypeNames fills, so it must run before rows bind. Until then
 * SparseArray.get returns null for every code.
 */
package com.ixnetro.lot.adapter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.AccountDetailModel;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountDetailAdapter extends BaseQuickAdapter<AccountDetailModel, BaseViewHolder> {
    /**
     * Keyed by change-type code; putting an existing code again replaces its name.
     */
    private SparseArray<String> typeNames = new SparseArray<>();

    public AccountDetailAdapter() {
        super(R.layout.item_account_detail);

    }

    @Override
    protected void convert(BaseViewHolder helper, AccountDetailModel item) {
        convertDetail(helper,item);
    }

    protected void convertDetail(BaseViewHolder helper, AccountDetailModel item) {
        // A non-empty rebateRemark is appended straight after changedTime with no separator.
        helper.setText(R.id.tv_order_id, mContext.getString(R.string.order_id, item.orderId))
                .setText(R.id.tv_before_account, mContext.getString(R.string.before_account, item.beforeAmount))
                .setText(R.id.tv_after_account, mContext.getString(R.string.after_account, item.afterAmount))
                .setText(R.id.tv_date, TextUtils.isEmpty(item.rebateRemark) ? item.changedTime : item.changedTime + item.rebateRemark);
        // Type 6 splits on the remark: an empty remark adds the "自身" prefix, any other remark adds
        // "下级".
        if (item.type == 6) {
            helper.setText(R.id.tv_type, TextUtils.isEmpty(item.rebateRemark) ? "自身" + typeNames.get(item.type) : "下级" + typeNames.get(item.type));
        } else
            helper.setText(R.id.tv_type, typeNames.get(item.type));
        Double changed = item.variableAmount;
        // Zero counts as a gain: 0.0 shows "+0.000" in red. A value of -1.5 shows "-1.500" in
        // gray, because %.3f writes the minus sign itself.
        if (changed >= 0) {
            helper.setText(R.id.tv_balance_changed, String.format(Locale.CHINA, "+%.3f", changed));
            helper.setTextColor(R.id.tv_balance_changed, mContext.getResources().getColor(R.color.tv_red));
        } else {
            helper.setText(R.id.tv_balance_changed, String.format(Locale.CHINA, "%.3f", changed));
            helper.setTextColor(R.id.tv_balance_changed, mContext.getResources().getColor(R.color.tv_gray));
        }
    }

    /*---账变类型名列表---*/
    public void addTypeNames(List<Map<Integer, String>> types) {
        // Flattens every map into one table; when the same code appears in several maps, the one
        // visited last wins.
        for (Map<Integer, String> map : types) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                typeNames.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
