package com.ixnetro.lot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.PayWay;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the pay ways of one recharge tab: receiving bank (or the third-party code) and the
 * allowed amount range.
 */
public class PayWayAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayWay> payWays;

    public PayWayAdapter(Context context, List<PayWay> payWays) {
        this.context = context;
        this.payWays = payWays;
    }

    @Override
    public int getCount() {
        return payWays == null ? 0 : payWays.size();
    }

    @Override
    public PayWay getItem(int position) {
        return payWays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_way, parent, false);
        }
        PayWay payWay = payWays.get(position);
        String name = TextUtils.isEmpty(payWay.receiveBank) ? payWay.third_code : payWay.receiveBank;
        ((TextView) convertView.findViewById(R.id.tv_pay_way_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_pay_way_range)).setText(String.format(Locale.CHINA,
                "%.0f-%.0f元", payWay.min_amount == null ? 0 : payWay.min_amount,
                payWay.max_amount == null ? 0 : payWay.max_amount));
        return convertView;
    }
}
