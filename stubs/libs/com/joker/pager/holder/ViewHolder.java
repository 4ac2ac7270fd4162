// Stand-in for BannerPager (com.joker.pager.holder.ViewHolder), which no registry serves:
// the view of one banner page, bound to its item.
package com.joker.pager.holder;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class ViewHolder<T> {

    public final View itemView;

    public ViewHolder(@NonNull View itemView) {
        this.itemView = itemView;
    }

    public abstract void onBindView(View view, T data, int position);
}
