/*
 * Holds a list of lottery series together with an int index.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class LotterySeriesMediaModel {
    public List<LotterySeriesModel> series;
    public int index;
}
