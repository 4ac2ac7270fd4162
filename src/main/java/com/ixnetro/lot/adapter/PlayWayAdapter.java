package com.ixnetro.lot.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetro.lot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the play-way picker grids: one title each, the selected one filled.
 */
public class PlayWayAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> titles = new ArrayList<>();
    private int selectedPosition = 0;

    public PlayWayAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        titles.clear();
        if (data != null) {
            titles.addAll(data);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playway, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_playway_name);
        titleView.setText(titles.get(position));
        boolean selected = position == selectedPosition;
        titleView.setBackgroundResource(selected ? R.drawable.shape_rect_p : R.drawable.shape_rect_n_playway);
        titleView.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.theme_color));
        return convertView;
    }
}
