package com.ixnetro.lot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.PayWay;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the pay ways of one recharge tab: receiving bank (or the third-party code) and the
 * allowed amount range.
 */
public class PayWayAdapter extends ListItemAdapter<PayWay> {
    public PayWayAdapter(Context context, List<PayWay> payWays) {
        super(context, payWays, R.layout.item_pay_way);
    }

    @Override
    protected void bind(View convertView, PayWay item, int position) {
        String name = TextUtils.isEmpty(item.receiveBank) ? item.third_code : item.receiveBank;
        ((TextView) convertView.findViewById(R.id.tv_pay_way_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_pay_way_range)).setText(String.format(Locale.CHINA,
                "%.0f-%.0f元", item.min_amount == null ? 0 : item.min_amount,
                item.max_amount == null ? 0 : item.max_amount));
    }
}
