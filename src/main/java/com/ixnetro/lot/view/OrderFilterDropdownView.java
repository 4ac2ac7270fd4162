/*
 * Shows a three-column grid of lotteries in the dropdown panel, marks one as current, and reports
 * a tap to one registered listener. setData marks the entry whose lotteryId matches and hands the
 * list to the adapter. A tap closes the dropdown, moves the mark to the tapped entry and then
 * calls the listener. The isShowing flag on each model is the only selection state, and both
 * setData and the click handler write it.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.SingleLotAdapter;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.match.widget.DropdownView;

import java.util.List;

/**
 * Picks the lottery whose orders are listed, from a three-column grid like SwitchLotsDropdownView,
 * but tells a listener instead of posting an event.
 */
public class OrderFilterDropdownView extends DropdownView {
    /**
     * Created in init; setData writes to it, so it must exist before lotteries are set.
     */
    private SingleLotAdapter lotAdapter;
    private OnLotterySelectedListener listener;

    public OrderFilterDropdownView(Context context) {
        super(context);
    }

    public OrderFilterDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderFilterDropdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(@NonNull Context context) {
        super.init(context);
        // Inflated with attachToRoot false, so the layout params passed to addView below take the
        // place of those from the XML root.
        View panel = LayoutInflater.from(context).inflate(R.layout.layout_lotteries, containerLayout, false);
        RecyclerView recyclerView = (RecyclerView) panel.findViewById(R.id.rcv_lottery);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        lotAdapter = new SingleLotAdapter(null);
        recyclerView.setAdapter(lotAdapter);
        panel.findViewById(R.id.imv_hand_close).setOnClickListener(v -> dismiss());
        // The shared lottery layout also holds loading and retry rows; this dropdown gets its list
        // straight from setData, so both rows are hidden.
        panel.findViewById(R.id.ll_switch_loading).setVisibility(GONE);
        panel.findViewById(R.id.ll_retry_switch).setVisibility(GONE);
        containerLayout.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        lotAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Dismissed first, so the panel closes even when the position maps to no item.
            dismiss();
            LotteryModel item = lotAdapter.getItem(position);
            if (item == null) {
                return;
            }
            // Compared by reference, so only the tapped instance is marked and any earlier mark is
            // cleared.
            for (LotteryModel model : lotAdapter.getData()) {
                model.isShowing = model == item;
            }
            lotAdapter.notifyDataSetChanged();
            // A null listener is allowed; the tap then only moves the mark.
            if (listener != null) {
                listener.onLotterySelected(item);
            }
        });
    }

    public void setOnLotterySelectedListener(OnLotterySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the lotteries, the one with selectedLotteryId highlighted.
     */
    public void setData(int selectedLotteryId, List<LotteryModel> lotteries) {
        // A null list skips the marking and goes to the adapter as is. With selectedLotteryId 5,
        // only models whose lotteryId is 5 are marked; if none matches, nothing is highlighted.
        if (lotteries != null) {
            for (LotteryModel model : lotteries) {
                model.isShowing = model.lotteryId == selectedLotteryId;
            }
        }
        lotAdapter.setNewData(lotteries);
    }

    public interface OnLotterySelectedListener {
        void onLotterySelected(LotteryModel item);
    }
}
