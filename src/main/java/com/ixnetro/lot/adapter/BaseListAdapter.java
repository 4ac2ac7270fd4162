package com.ixnetro.lot.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the bet-pick grids: each item is a row of options with its pick states, keyed by option
 * index.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected final List<Map<Integer, Boolean>> items = new ArrayList<>();
    protected BetChangeListener changeListener;

    /**
     * The picked options as bet texts, one per pick.
     */
    public List<String> getLabels() {
        return new ArrayList<>();
    }

    /**
     * One map of option index to picked state per row; callers may replace the contents.
     */
    public List<Map<Integer, Boolean>> getItems() {
        return items;
    }

    public void setChangeListener(BetChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface BetChangeListener {
        /**
         * Option {@code step} of row {@code number} was picked ({@code state} true) or dropped.
         */
        void onBetChanged(int number, int step, boolean state);
    }
}
