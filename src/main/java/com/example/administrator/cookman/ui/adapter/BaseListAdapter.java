/*
 * Keeps a list of items and shows them in a RecyclerView, with an optional header row at adapter
 * position 0 that shifts every item down by one. Subclasses supply item holders through
 * createItemViewHolder. Binding hands each holder its item, or the header call, and then registers
 * the adapter as the holder's host. setItems, addItems and removeItem change the list, and each
 * one refreshes the whole view with notifyDataSetChanged.
 */
package com.example.administrator.cookman.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        BaseViewHolder2.AdapterHost {
    /**
     * Backing list, read by bind and by subclasses' click handlers; change it through the methods
     * below so the view gets notified.
     */
    protected List<T> items = new ArrayList<>();
    protected boolean isLoading = false;
    private int lastPosition = -1;
    BaseViewHolder2 headerHolder;
    ViewGroup parent;
    private boolean enabled = true;
    /**
     * While false, getItemCount and getItemViewType treat every position as an item.
     */
    private boolean hasHeader = false;

    public abstract BaseViewHolder2<T> createItemViewHolder(ViewGroup parent);

    // Provide a suitable constructor (depends on the kind of dataset)
    public BaseListAdapter() {

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        if (getItemViewType(viewType) == 0) {
            return headerHolder;
        } else {
            return createItemViewHolder(parent);
        }
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a header, adapter position p maps to items.get(p - 1); for example, position 3
        // binds the item at index 2.
        if (hasHeader) {
            if (position == 0) {
                ((BaseViewHolder2) holder).bindHeader();
            } else {
                ((BaseViewHolder2) holder).bind(items.get(position - 1));
            }
        } else {
            ((BaseViewHolder2) holder).bind(items.get(position));
        }
        ((BaseViewHolder2) holder).setAdapterHost(this);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // For example, 5 items plus a header give a count of 6.
        return hasHeader ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header row and type 1 every item row.
        return hasHeader && position == 0 ? 0 : 1;
    }

    public void setItems(List<T> itemList) {
        // The list is cleared first, so a null argument leaves an empty list.
        items.clear();
        if (itemList != null) {
            items.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> itemList) {
        // A null list changes nothing and sends no notification.
        if (itemList != null) {
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }

   public void removeItem(T item){
       items.remove(item);
        Log.d("deletItem: ", items.remove(item)+"");
        notifyDataSetChanged();
   }


}
