/*
 * Fills each winner row through ListItemAdapter with the user name, the lottery name and the
 * winning fee.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.WinningRecordModel;

import java.util.List;
import java.util.Locale;

/**
 * The home page's list of recent winners: who, in which lottery, how much.
 */
public class WinningRecordAdapter extends ListItemAdapter<WinningRecordModel> {
    public WinningRecordAdapter(Context context, List<WinningRecordModel> records) {
        super(context, records, R.layout.item_winning_record);
    }

    /**
     * The fee is printed with two decimals and the yuan mark, e.g. 1234.5 shows 1234.50元; the
     * Chinese locale fixes the decimal point.
     */
    @Override
    protected void bind(View convertView, WinningRecordModel item, int position) {
        ((TextView) convertView.findViewById(R.id.tv_winner_name)).setText(item.userName);
        ((TextView) convertView.findViewById(R.id.tv_winner_lottery)).setText(item.lotteryName);
        ((TextView) convertView.findViewById(R.id.tv_winner_money)).setText(
                String.format(Locale.CHINA, "%.2f元", item.winFee));
    }
}
