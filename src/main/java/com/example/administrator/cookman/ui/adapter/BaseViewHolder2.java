/*
 * Base ViewHolder that inflates a given layout into its item view without attaching it to the
 * parent. Subclasses fill in bind; the class also offers an optional header hook and keeps a back
 * reference to the owning adapter.
 */
package com.example.administrator.cookman.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 快速实现listView 的ViewHolder
 */

public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder {

    AdapterHost host;

    /**
     * Marker interface with no methods; BaseListAdapter implements it and passes itself in after
     * each bind.
     */
    public static interface AdapterHost {
    }

    public BaseViewHolder2(Context context, ViewGroup container, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, container, false));
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bind(T data);

    /**
     * Empty by default; a holder used for a header row overrides it.
     */
    public void bindHeader() {
    }

    public void setAdapterHost(AdapterHost host) {
        this.host = host;
    }

}
