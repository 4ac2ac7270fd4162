/*
 * Shows a single-choice list of top-level categories by wrapping each CategoryInfo in a
 * CategoryItem that carries a selected flag. toCategoryItems builds the wrapped list with the
 * first entry preselected, and the caller then passes that list to setItems. Tapping a row reports
 * its category id to the listener. It then marks as selected only the rows with that id and
 * redraws the list, which swaps the icon and background of the old and new rows.
 */
package com.example.administrator.cookman.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseListAdapter<CategoryAdapter.CategoryItem> {

    public static class CategoryItem {
        private CategoryInfo info;
        /**
         * Read by bind to choose the icon visibility and background colour; changed only by
         * toCategoryItems and the row click handler.
         */
        private boolean selected;

        public CategoryItem(CategoryInfo info) {
            this.info = info;
            this.selected = false;
        }

    }

    private OnCategorySelectedListener listener;

    public CategoryAdapter(OnCategorySelectedListener l) {
        this.listener = l;
    }

    @Override
    public BaseViewHolder2<CategoryItem> createItemViewHolder(ViewGroup parent) {
        return new CategoryViewHolder(parent.getContext(), parent);
    }

    /**
     * Removes every occurrence of the two fixed substrings from the name before it is shown.
     */
    private static String stripLabelText(String labelText){
        String ret = labelText.replace("按", "");
        ret = ret.replace("选择菜谱", "");
        return ret;
    }

    public static interface OnCategorySelectedListener {
        public void onCategorySelected(String ctgId);
    }

    public static List<CategoryItem> toCategoryItems(ArrayList<CategoryInfo> itemList){
        List<CategoryItem> ret = new ArrayList<>();
        for(CategoryInfo info : itemList){
            ret.add(new CategoryItem(info));
        }
        // An empty input yields an empty list with no selection.
        if(ret.size()>0){
            ret.get(0).selected = true;
        }
        return ret;
    }

    class CategoryViewHolder extends BaseViewHolder2<CategoryItem> {
        public RelativeLayout background;
        public TextView selectIcon, nameText;

        public CategoryViewHolder(Context context, ViewGroup container) {
            super(context, container, R.layout.item_cook_category_fir);
        }

        @Override
        public void bind(final CategoryItem item) {
            // The views are looked up on every bind, since bind is the only place these fields are
            // set.
            background = itemView.findViewById(R.id.ralative_bg);
            selectIcon = itemView.findViewById(R.id.text_select);
            nameText = itemView.findViewById(R.id.text_category);
            // Both branches set visibility and colour, so a recycled view never keeps the previous
            // row's look.
            if (item.selected) {
                selectIcon.setVisibility(View.VISIBLE);
                background.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            } else {
                selectIcon.setVisibility(View.GONE);
                background.setBackgroundColor(getContext().getResources().getColor(R.color.black_alpha_light));
            }
            nameText.setText(stripLabelText(item.info.getName()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ctgId = item.info.getCtgId();
                    // The listener may be null; the selection below still updates.
                    if(listener != null){
                        listener.onCategorySelected(ctgId);
                    }
                    // Rows are matched by ctgId rather than by object, so every row sharing that
                    // id becomes selected and all others are cleared.
                    for(CategoryItem i : items){
                        if(i.info.getCtgId().equals(ctgId)){
                            i.selected = true;
                        }else{
                            i.selected = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
