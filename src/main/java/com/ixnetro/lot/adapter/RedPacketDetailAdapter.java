/*
 * Fills each receiver row from a RedPacketReceiverModel: the nickname with a fallback, the time as
 * given, the formatted amount, and an avatar loaded by Glide.
 */
package com.ixnetro.lot.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.RedPacketReceiverModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Who received a red packet: avatar, nickname, time and amount of each receiver.
 */
public class RedPacketDetailAdapter extends BaseQuickAdapter<RedPacketReceiverModel, BaseViewHolder> {

    /**
     * One formatter, reused for every row, giving two decimals after the sign, e.g. 1.5 shows
     * ¥1.50 and 12 shows ¥12.00.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("¥0.00");

    public RedPacketDetailAdapter(List<RedPacketReceiverModel> data) {
        super(R.layout.item_rep_receiver, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketReceiverModel item) {
        // An empty or null nickname shows the anonymous label.
        helper.setText(R.id.tv_receiver_nick, TextUtils.isEmpty(item.nickname) ? "佚名" : item.nickname);
        helper.setText(R.id.tv_receiver_time, item.time);
        helper.setText(R.id.tv_receiver_amount, amountFormat.format(item.luckyMoney));
        // The default avatar shows while loading and stays if the load fails.
        Glide.with(mContext)
                .load(item.headImg)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar))
                .into((ImageView) helper.getView(R.id.imv_receiver_photo));
    }
}
