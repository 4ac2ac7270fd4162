/*
 * Turns a list of "a|b" strings into rows of toggle buttons and turns the picks into bet texts.
 * The constructor splits each string on the bar into groups and gives each row a map in the
 * inherited items, with every option set to false. getView builds a new row of views and flips the
 * map entry on a tap. It then redraws and reports the row, option and new state to the change
 * listener. getLabels reads the same maps back into texts.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetro.lot.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Dragon-tiger picks: one row per pairing ("龙|虎"), each side a toggle. A picked side becomes the
 * bet text "side vs other side" followed by a space, e.g. "虎vs龙 ", so that the joined bet
 * numbers come out comma separated.
 */
public class DragonTigerAdapter extends BaseListAdapter {

    private final Context context;
    /**
     * Option texts per row, parallel to items: row r's map is keyed by indexes into groups.get(r).
     */
    private final List<String[]> groups = new ArrayList<>();

    public DragonTigerAdapter(Context context, List<String> groups) {
        this.context = context;
        for (String group : groups) {
            // split takes a regex, so the bar is escaped; a string with no bar makes a one-option
            // row.
            String[] options = group.split("\\|");
            this.groups.add(options);
            Map<Integer, Boolean> states = new TreeMap<>();
            for (int i = 0; i < options.length; i++) {
                states.put(i, false);
            }
            items.add(states);
        }
    }

    @Override
    public List<String> getLabels() {
        List<String> labels = new ArrayList<>();
        // Both sizes bound the loop because a caller may replace the contents of items through
        // getItems.
        for (int row = 0; row < groups.size() && row < items.size(); row++) {
            String[] options = groups.get(row);
            Map<Integer, Boolean> states = items.get(row);
            for (int i = 0; i < options.length; i++) {
                if (Boolean.TRUE.equals(states.get(i))) {
                    StringBuilder label = new StringBuilder(options[i]);
                    // Every other option of the row follows the picked one, e.g. in row "龙|虎|和",
                    // picking index 0 gives "龙vs虎vs和 ".
                    for (int j = 0; j < options.length; j++) {
                        if (j != i) {
                            label.append("vs").append(options[j]);
                        }
                    }
                    labels.add(label.append(" ").toString());
                }
            }
        }
        return labels;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored: a new row is built on every call, so each click handler refers
        // to the current map of this position.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 4dp converted to pixels, e.g. 12 px at density 3, doubled above and below each option.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        String[] options = groups.get(position);
        final Map<Integer, Boolean> states = items.get(position);
        for (int i = 0; i < options.length; i++) {
            final int step = i;
            TextView optionView = new TextView(context);
            optionView.setText(options[i]);
            optionView.setGravity(Gravity.CENTER);
            optionView.setPadding(padding, padding * 2, padding, padding * 2);
            boolean picked = Boolean.TRUE.equals(states.get(i));
            optionView.setBackgroundResource(picked ? R.drawable.shape_rect_p : R.drawable.shape_rect_n_playway);
            optionView.setTextColor(picked ? Color.WHITE : ContextCompat.getColor(context, R.color.theme_color));
            optionView.setOnClickListener(v -> {
                // A missing entry counts as not picked, so the first tap sets it to true.
                boolean state = !Boolean.TRUE.equals(states.get(step));
                states.put(step, state);
                notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onBetChanged(position, step, state);
                }
            });
            // Zero width with weight 1 gives each option an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(padding, 0, padding, 0);
            row.addView(optionView, lp);
        }
        return row;
    }
}
