/*
 * Binds lottery entries to grid cells that each show a name, an icon and a countdown line. A full
 * bind goes through convert into bindItem, which picks one of three layouts by the item's type.
 * "j" items show their index description and a 45dp icon, "more" items show a fixed logo and
 * caption, and all others show a countdown formatted from showTime. onBindViewHolder with payloads
 * routes to refreshPartial, so a notify that carries a payload rewrites only the countdown text
 * instead of rebinding the whole cell.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LotteryUtils;

import java.util.List;

public class HotLotteryAdapter extends BaseQuickAdapter<LotteryModel, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, LotteryModel item) {
        bindItem(helper, item);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Every bind, with or without payloads, is routed here; refreshPartial falls back to the
        // base full bind when the payload list is empty.
        refreshPartial(holder, position, payloads);
    }

    public HotLotteryAdapter(List<LotteryModel> data) {
        super(R.layout.item_hot_grid, data);
    }

    protected void bindItem(BaseViewHolder helper, LotteryModel item) {
        try {
            helper.setText(R.id.tv_hot_name, item.name);
            ImageView icon = helper.getView(R.id.imv_hot_icon);
            DensityUtils.adjustIconSize(icon);
            // The "j" branch shows indexDesc instead of a countdown, and the partial refresh
            // leaves these cells untouched.
            if ("j".equals(item.type)) {
                helper.setText(R.id.tv_hot_countdown, item.indexDesc);
                // The config loader's URL wins; the value stored under "LotteryId" plus the id is
                // only a fallback. With both empty no request is made and the ImageView is reset
                // to the default icon.
                String iconUrl = LhcConfigLoader.getInstance().getUrl(item.lotteryId);
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = SpUtils.getString("LotteryId" + item.lotteryId, "");
                }
                if (!TextUtils.isEmpty(iconUrl)) {
                    // The override forces a 45dp by 45dp decode whatever the source size; the
                    // other branch lets Glide size the image to the view.
                    Glide.with(mContext).load(iconUrl).apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.icon_dft)
                            .error(R.drawable.icon_dft)
                            .override(DensityUtils.dip2px(mContext, 45.0F), DensityUtils.dip2px(mContext, 45.0F))).into(icon);
                } else {
                    // Clearing cancels any load still pending on this recycled ImageView, so an
                    // earlier request that finishes late cannot replace the default icon set next.
                    Glide.with(mContext).clear(icon);
                    icon.setImageResource(R.drawable.icon_dft);
                }
            } else {
                if ("more".equals(item.type)) {
                    // The more cell uses a bundled drawable and a fixed caption; no URL lookup or
                    // Glide load is made for it.
                    helper.setImageResource(R.id.imv_hot_icon, R.drawable.logo_more);
                    helper.setText(R.id.tv_hot_countdown, "更多玩法彩票");
                } else {
                    // showTime is rendered through LotteryUtils.formatDuration; this is the same
                    // text that refreshPartial rewrites on payload updates.
                    helper.setText(R.id.tv_hot_countdown, LotteryUtils.formatDuration(mContext, item.showTime));
                    // Same lookup order as the j branch: config loader first, then the stored
                    // LotteryId value, with no size override.
                    String iconUrl = LhcConfigLoader.getInstance().getUrl(item.lotteryId);
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconUrl = SpUtils.getString("LotteryId" + item.lotteryId, "");
                    }
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(mContext).load(iconUrl).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.icon_dft)
                                .error(R.drawable.icon_dft)).into(icon);
                    } else {
                        Glide.with(mContext).clear(icon);
                        icon.setImageResource(R.drawable.icon_dft);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while binding is only printed, and the cell keeps whatever was set
            // before the failure.
            e.printStackTrace();
        }
    }


    public void refreshPartial(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full rebind through the base class, which ends in convert.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be the LotteryModel to show; e.g. a
            // payload whose showTime has changed updates just tv_hot_countdown, while j and more
            // cells keep their text.
            LotteryModel item = (LotteryModel) payloads.get(0);
            if (!"j".equals(item.type)) {
                if (!"more".equals(item.type)) {
                    holder.setText(R.id.tv_hot_countdown, LotteryUtils.formatDuration(mContext, item.showTime));
                }
            }
        }
    }
}
