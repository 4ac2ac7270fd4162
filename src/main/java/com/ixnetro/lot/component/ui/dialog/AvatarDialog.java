/*
 * Shows a four-column dialog over a list of image addresses that the Builder supplies, and loads
 * each cell with Glide. The Builder only carries the context, the list and the listener into the
 * private constructor. The views are made in onCreate, which runs the first time the dialog is
 * shown. A tap dismisses the dialog and then gives the listener the tapped index together with the
 * address at that index in the same list.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;

import java.util.List;

/**
 * A grid of the avatars the server offers; tapping one hands its position and address to the
 * listener and closes the dialog.
 */
public class AvatarDialog extends Dialog {
    /**
     * The same list backs the grid and the click lookup, so an adapter position indexes straight
     * into it.
     */
    private final List<String> avatars;
    private final OnAvatarSelectListener listener;

    private AvatarDialog(Builder builder) {
        super(builder.context);
        avatars = builder.avatars;
        listener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar);
        RecyclerView recyclerView = findViewById(R.id.rv_avatar);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_avatar, avatars) {
            @Override
            protected void convert(BaseViewHolder helper, String url) {
                // The default avatar shows both while an image loads and when its address fails to
                // load.
                Glide.with(mContext)
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                        .into((ImageView) helper.getView(R.id.iv_avatar_item));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            // Dismissal is requested before the listener is told which avatar was picked.
            dismiss();
            listener.onAvatarSelected(position, avatars.get(position));
        });
        recyclerView.setAdapter(adapter);
        // Cancel only dismisses. The listener is not called.
        findViewById(R.id.tv_avatar_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Used only to reach the private constructor. build() makes a new dialog on each call.
     */
    public static class Builder {
        private final Context context;
        private final List<String> avatars;
        private final OnAvatarSelectListener listener;

        public Builder(@NonNull Context context, List<String> avatars, OnAvatarSelectListener listener) {
            this.context = context;
            this.avatars = avatars;
            this.listener = listener;
        }

        public AvatarDialog build() {
            return new AvatarDialog(this);
        }
    }

    public interface OnAvatarSelectListener {
        void onAvatarSelected(int position, String headImg);
    }
}
