/*
 * Carries a list of LotteryUrlModel entries in a public field, null until assigned.
 */
package com.ixnetro.lot.event;

import com.ixnetro.lot.model.LotteryUrlModel;

import java.util.List;

public class LotteryUrlsEvent {
    public List<LotteryUrlModel> urls;
}
