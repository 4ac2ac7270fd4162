/*
 * Binds each lottery name and styles the cell by the model's isShowing flag.
 */
package com.ixnetro.lot.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryModel;

import java.util.List;

/**
 * The lottery picker's grid cells; the lottery on show is highlighted.
 */
public class SingleLotAdapter extends BaseQuickAdapter<LotteryModel, BaseViewHolder> {

    public SingleLotAdapter(@Nullable List<LotteryModel> data) {
        super(R.layout.item_single_lot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryModel item) {
        helper.setText(R.id.tv_single_lot_name, item.name);
        // Text color and background are both set on every bind, so a reused cell never keeps
        // another lottery's highlight; to move the highlight, the caller updates isShowing and
        // redraws.
        helper.setTextColor(R.id.tv_single_lot_name, item.isShowing ? Color.WHITE : Color.parseColor("#333333"));
        helper.setBackgroundRes(R.id.tv_single_lot_name, item.isShowing ? R.drawable.shape_rect_p : R.drawable.shape_rect_n);
    }
}
