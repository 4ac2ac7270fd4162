package com.ixnetro.lot.comparator;

import com.ixnetro.lot.model.SquareItemModel;

import java.util.Comparator;

/**
 * Orders the "my page" squares by their sort number, smallest first.
 */
public class SquareComparator implements Comparator<SquareItemModel> {
    @Override
    public int compare(SquareItemModel o1, SquareItemModel o2) {
        return Integer.compare(o1.sort, o2.sort);
    }
}
