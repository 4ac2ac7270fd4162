/*
 * Lists filter type names and fills the one equal to the selected name; setSelected stores the
 * name and redraws every cell.
 */
package com.ixnetro.lot.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;

import java.util.List;

/**
 * Type names of the account-log filter; the selected one is filled.
 */
public class DropTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Null until set, so no cell is filled; matching is by equals on the text, so duplicate names
     * would all be filled.
     */
    private String selected;

    public DropTypeAdapter(List<String> types) {
        super(R.layout.item_drop_type, types);
    }

    public void setSelected(String type) {
        selected = type;
        notifyDataSetChanged();
    }

    public String getSelected() {
        return selected;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Calling equals on the item rather than on selected means a null selection simply matches
        // nothing.
        boolean isSelected = item.equals(selected);
        TextView nameView = helper.getView(R.id.tv_drop_type);
        nameView.setText(item);
        nameView.setBackgroundResource(isSelected ? R.drawable.shape_rect_p : R.drawable.shape_rect_n_playway);
        nameView.setTextColor(ContextCompat.getColor(mContext, isSelected ? R.color.white : R.color.theme_color));
    }
}
