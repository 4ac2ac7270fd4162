/*
 * Shows a list of ServerMessageInfoBean messages in a NiceDialog, with a title carrying the
 * message count, a close icon, and a divided RecyclerView fed by MentionAdapter. newInstance
 * copies the list, onCreate sets the margin from the screen width, and convertView binds the views
 * and caps the root layout at half the screen height.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.MentionAdapter;
import com.ixnetro.lot.entity.ServerMessageInfoBean;
import com.ixnetro.lot.util.DisplayUtils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MentionListDialog extends BaseNiceDialog {

    /**
     * The dialog's own copy, made by newInstance and read by convertView for the title count and
     * the adapter.
     */
    private List<ServerMessageInfoBean> messages;


    public static MentionListDialog newInstance(@NonNull List<ServerMessageInfoBean> messages) {
        MentionListDialog dialog = new MentionListDialog();
        // Copying means later changes to the caller's list do not alter what the adapter shows.
        dialog.messages = new ArrayList<>(messages);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        // Screen width divided by 12 (integer division) is passed to dip2px as the margin; for
        // example, a width of 1080 gives 90, which dip2px then converts.
        setMargin(DensityUtils.dip2px(getContext(), screenWidth / 12));
    }

    @Override
    public int intLayoutId() {
        return R.layout.layout_dialog_mention_list;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        ((TextView) holder.getView(R.id.tv_title)).setText(String.format("消息列表(%s条)", messages.size()));
        ((ImageView) holder.getView(R.id.iv_close)).setOnClickListener((v) -> {
            dismiss();
        });

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        recyclerView.setAdapter(new MentionAdapter(messages));
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));

        // cap the list at half the screen height
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_root);
        int viewHeight = DensityUtils.getViewHeight(linearLayout);
        // Example: with a 2000-pixel screen and a measured height of 1300, the root is set to 1000
        // pixels; heights of 1000 or less keep the layout's own height.
        if (viewHeight > DisplayUtils.getScreenHeight(getContext()) / 2) {
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = DisplayUtils.getScreenHeight(getContext()) / 2;
            linearLayout.setLayoutParams(params);
        }
    }
}
