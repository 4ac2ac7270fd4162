package com.ixnetro.lot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.WinningRecordModel;

import java.util.List;
import java.util.Locale;

/**
 * The home page's list of recent winners: who, in which lottery, how much.
 */
public class WinningRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<WinningRecordModel> records;

    public WinningRecordAdapter(Context context, List<WinningRecordModel> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public WinningRecordModel getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_winning_record, parent, false);
        }
        WinningRecordModel item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_winner_name)).setText(item.userName);
        ((TextView) convertView.findViewById(R.id.tv_winner_lottery)).setText(item.lotteryName);
        ((TextView) convertView.findViewById(R.id.tv_winner_money)).setText(
                String.format(Locale.CHINA, "%.2f元", item.winFee));
        return convertView;
    }
}
