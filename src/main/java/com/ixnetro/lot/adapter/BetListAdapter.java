/*
 * Shows the pending bets of a shared list and lets the user delete them in place. getView fills
 * each row from a BetInfoModel. The delete button removes the entry from the very list passed to
 * the constructor, so the caller's list shrinks too. It then redraws and tells the listener how
 * many bets remain.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BetInfoModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The bet slip: one row per pending bet with its play, numbers, count and money, and a delete
 * button that removes the row and reports the new count.
 */
public class BetListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so the owner sees every removal made by the delete button; a null list
     * shows an empty slip.
     */
    private final ArrayList<BetInfoModel> betList;
    private OnItemChangeListener onItemChangeListener;

    public BetListAdapter(Context context, ArrayList<BetInfoModel> betList) {
        this.context = context;
        this.betList = betList;
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    @Override
    public int getCount() {
        return betList == null ? 0 : betList.size();
    }

    @Override
    public BetInfoModel getItem(int position) {
        return betList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bet_list, parent, false);
        }
        // The unit prize is divided by 100 for display while bet money is printed as stored, e.g.
        // a unit prize of 200 with 3 bets shows "3注 × 2.00元".
        BetInfoModel item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_bet_list_numbers)).setText(
                item.getData() == null ? "" : TextUtils.join(",", item.getData()));
        ((TextView) convertView.findViewById(R.id.tv_bet_list_info)).setText(String.format(Locale.CHINA,
                "%s  %d注 × %.2f元 = %.2f元", item.getType() == null ? "" : item.getType(),
                item.getBetCount(), item.getUnitPrize() / 100.0, item.getBetMoney()));
        // The position is captured when the row is bound; notifyDataSetChanged right after the
        // removal rebinds the rows, so later clicks use fresh positions.
        convertView.findViewById(R.id.imv_bet_list_delete).setOnClickListener(v -> {
            betList.remove(position);
            notifyDataSetChanged();
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemChanged(betList.size());
            }
        });
        return convertView;
    }

    public interface OnItemChangeListener {
        void onItemChanged(int betInfoCount);
    }
}
