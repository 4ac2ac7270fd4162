/*
 * Binds each promotion row from a DiscountModel, reusing rows through ListItemAdapter, setting
 * three texts and starting a Glide load for the cover.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.view.View;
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
public class DiscountAdapter extends ListItemAdapter<DiscountModel> {
    public DiscountAdapter(Context context, List<DiscountModel> discounts) {
        super(context, discounts, R.layout.item_discount);
    }

    @Override
    protected void bind(View convertView, DiscountModel item, int position) {
        ((TextView) convertView.findViewById(R.id.tv_discount_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.tv_discount_date)).setText(item.publish_date);
        ((TextView) convertView.findViewById(R.id.tv_discount_desc)).setText(item.description);
        // The load is started on each bind, including for a reused row, so the image view gets
        // this item's cover; the banner placeholder shows while loading and stays if the load
        // fails.
        Glide.with(context).load(item.cover_url)
                .apply(new RequestOptions().placeholder(R.drawable.banner_default).error(R.drawable.banner_default))
                .into((ImageView) convertView.findViewById(R.id.imv_discount_cover));
    }
}
