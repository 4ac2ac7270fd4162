/*
 * The builder owns the list adapter and the lottery id. build() creates the dialog, attaches the
 * adapter to its list and starts the first fetch. refreshData can be called again on the same
 * builder to replace the rows. Replies arrive after build() has returned and go straight into the
 * adapter. The dialog itself only places itself along the top of the window and passes dismissal
 * on to an optional listener.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.SingleLuckyAdapter;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last draws of one lottery, each labelled for the play way being bet on. It drops down under
 * the bet page's header.
 */
public class LatestLotteryDialog extends Dialog {
    /**
     * Sent as count. No page is sent, so each fetch asks for this many draws.
     */
    private static final int DRAW_COUNT = 10;

    private LatestLotteryDismissListener dismissListener;

    private LatestLotteryDialog(@NonNull Activity activity) {
        super(activity, R.style.NiceDialog);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_latest_lottery);
        setCanceledOnTouchOutside(true);
        // The listener is read at dismissal time, so one set after build() is still called.
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            // Placed along the top of the window at full width and only as tall as its content.
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDismissListener(LatestLotteryDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public static class LatestLotteryDialogBuilder {
        private final Activity activity;
        private final int lotteryId;
        private final SingleLuckyAdapter adapter;

        public LatestLotteryDialogBuilder(Activity activity, int lotteryId, PlayWayModel playWayModel) {
            this.activity = activity;
            this.lotteryId = lotteryId;
            // Starts with no rows, which arrive later from refreshData. The play way is set once
            // here, for every row.
            adapter = new SingleLuckyAdapter(null);
            adapter.setPlayWay(playWayModel);
        }

        public LatestLotteryDialog build() {
            LatestLotteryDialog dialog = new LatestLotteryDialog(activity);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rcv_latest_lottery);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            refreshData();
            return dialog;
        }

        /**
         * Fetches the draws again, e.g. once the current draw's numbers are out.
         */
        public void refreshData() {
            Map<String, Integer> params = new HashMap<>();
            params.put("lotteryId", lotteryId);
            params.put("count", DRAW_COUNT);
            LotteryApi.getInstance().getLuckyNumbersByType(params)
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new BaseObserver<List<LotteryLuckyNumModel>>() {
                        @Override
                        protected void onSuccess(long systemTime, List<LotteryLuckyNumModel> data) {
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    // Each draw gets its position in the reply, with 0 for the
                                    // first.
                                    data.get(i).index = i;
                                }
                            }
                            // Replaces all rows at once, whatever the previous fetch showed.
                            adapter.setNewData(data);
                        }
                    });
        }
    }

    public interface LatestLotteryDismissListener {
        void onDismiss();
    }
}
