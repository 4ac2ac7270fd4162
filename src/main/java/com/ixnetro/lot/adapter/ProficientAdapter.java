/*
 * Fills one item_proficient row for each ProficientModel in a BaseQuickAdapter list. Each row
 * shows the nickname, the win amount as a two-decimal currency string, an avatar loaded with Glide
 * (or a default image), and a rank number taken from the row's adapter position. Any exception
 * while binding is printed and logged, so a failure can leave a row only partly filled.
 */
package com.ixnetro.lot.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.ProficientModel;
import com.ixnetro.lot.util.LogFacade;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 高手榜适配器
 */
public class ProficientAdapter extends BaseQuickAdapter<ProficientModel, BaseViewHolder> {
    public ProficientAdapter(List<ProficientModel> dataList) {
        super(R.layout.item_proficient, dataList);
    }

    @Override
    protected void convert(BaseViewHolder holder, ProficientModel model) {
        try {
            // The pattern always gives two decimals and at least one integer digit. For example, a
            // winFee of 12.5 shows as "¥  12.50" and 0 shows as "¥  0.00".
            DecimalFormat decimalFormat = new DecimalFormat("¥  0.00");
            holder.setText(R.id.tv_proficient_account, model.nickname);
            holder.setText(R.id.tv_proficient_bonus, decimalFormat.format(model.winFee));
            if (!TextUtils.isEmpty(model.headImg)) {
                Glide.with(mContext).load(model.headImg).apply(new RequestOptions()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)).into((ImageView) holder.getView(R.id.imv_proficient_photo));
            } else {
                // Clearing Glide on a recycled view cancels any pending load from an earlier bind,
                // so an old avatar cannot arrive later and replace the default image.
                ImageView photo = holder.getView(R.id.imv_proficient_photo);
                Glide.with(mContext).clear(photo);
                photo.setImageResource(R.drawable.default_avatar);
            }
            // The rank is the adapter position offset by 3, so position 0 shows "3" and position 1
            // shows "4".
            holder.setText(R.id.tv_proficient_order, String.valueOf(holder.getAdapterPosition() + 3));
        } catch (Exception e) {
            // The row keeps whatever was set before the failure; nothing is rethrown.
            e.printStackTrace();
            LogFacade.logDebug("msg:-" + e.getMessage());
        }

    }
}
