package com.ixnetro.lot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.DiscountModel;

import java.util.List;

/**
 * Promotions: cover picture, title, date and description of each.
 */
public class DiscountAdapter extends BaseAdapter {
    private final Context context;
    private final List<DiscountModel> discounts;

    public DiscountAdapter(Context context, List<DiscountModel> discounts) {
        this.context = context;
        this.discounts = discounts;
    }

    @Override
    public int getCount() {
        return discounts.size();
    }

    @Override
    public DiscountModel getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discount, parent, false);
        }
        DiscountModel item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_discount_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.tv_discount_date)).setText(item.publish_date);
        ((TextView) convertView.findViewById(R.id.tv_discount_desc)).setText(item.description);
        Glide.with(context).load(item.cover_url)
                .apply(new RequestOptions().placeholder(R.drawable.banner_default).error(R.drawable.banner_default))
                .into((ImageView) convertView.findViewById(R.id.imv_discount_cover));
        return convertView;
    }
}
