/*
 * Shows play-way titles in a grid and fills the cell at the selected position. Its list is created
 * empty and owned here, and setData replaces the contents.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.lot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the play-way picker grids: one title each, the selected one filled.
 */
public class PlayWayAdapter extends ListItemAdapter<String> {

    /**
     * Starts at 0, so the first title is filled until set; neither setter redraws, so the caller
     * must call notifyDataSetChanged.
     */
    private int selectedPosition = 0;

    public PlayWayAdapter(Context context) {
        super(context, new ArrayList<>(), R.layout.item_playway);
    }

    public void setData(List<String> data) {
        // Clears the list in place; a null list leaves the grid empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    protected void bind(View convertView, String title, int position) {
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_playway_name);
        titleView.setText(title);
        boolean selected = position == selectedPosition;
        titleView.setBackgroundResource(selected ? R.drawable.shape_rect_p : R.drawable.shape_rect_n_playway);
        titleView.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.theme_color));
    }
}
