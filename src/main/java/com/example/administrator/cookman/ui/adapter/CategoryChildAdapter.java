/*
 * Lays out subcategory tags three to a row, one Button per slot, and keeps a single selected tag
 * across the whole list. toTagRows splits a flat list into TagRow objects in input order, and bind
 * shows the filled slots and hides the empty ones. A tap goes through selectTag, which clears the
 * previously selected row, records the slot number on the tapped row and redraws everything. The
 * tag's id and name are then reported to the listener.
 */
package com.example.administrator.cookman.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryChildInfo2;
import com.example.administrator.cookman.model.entity.CookEntity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryChildAdapter extends BaseListAdapter<CategoryChildAdapter.TagRow> {

    /**
     * The one row whose selectedTag is non-zero; null until the first tap.
     */
    private TagRow selectedRow;
    /**
     * Receives tag selections. The first button checks it before selecting anything, while the
     * second and third buttons select first and check it only before reporting.
     */
    private OnTagSelectedListener firstAdapter;

    public CategoryChildAdapter(OnTagSelectedListener listener) {
        this.firstAdapter = listener;
    }

    @Override
    public BaseViewHolder2<TagRow> createItemViewHolder(ViewGroup parent) {
        return new TagViewHolder(parent.getContext(), parent);
    }

    /**
     * For example, with row A holding tag 2, tapping slot 1 of row B sets A to 0 and B to 1.
     * Tapping another slot of the same row resets it and then sets the new slot, so only that slot
     * stays selected. notifyDataSetChanged makes bind refresh the selected state of every button.
     */
    private void selectTag(TagRow row, int tag) {
        if (selectedRow != null) {
            selectedRow.selectedTag = 0;
        }
        row.selectedTag = tag;
        selectedRow = row;
        notifyDataSetChanged();
    }

    public static interface OnTagSelectedListener {
        public void onTagSelected(String tagId, String tag);
    }

    public static class TagRow {
        public CategoryInfo first, second, third;
        /**
         * 0 means nothing is selected in this row; 1 to 3 name the first, second or third slot.
         */
        public int selectedTag;

        public TagRow() {
            selectedTag = 0;
        }

        public TagRow(CategoryInfo first, CategoryInfo second, CategoryInfo third) {
            this.first = first;
            this.second = second;
            this.third = third;
            selectedTag = 0;
        }

        /**
         * Fills the first empty slot; a call on a full row is ignored.
         */
        public void addInfo(CategoryInfo info) {
            if (first == null) {
                first = info;
            } else if (second == null) {
                second = info;
            } else if (third == null) {
                third = info;
            }
        }
    }

    class TagViewHolder extends BaseViewHolder2<TagRow> {
        public Button tag1Button, tag2Button, tag3Button;

        public TagViewHolder(Context context, ViewGroup container) {
            super(context, container, R.layout.item_cook_category_snd);
        }

        @Override
        public void bind(final TagRow row) {
            tag1Button = itemView.findViewById(R.id.btn_tag_1);
            tag2Button = itemView.findViewById(R.id.btn_tag_2);
            tag3Button = itemView.findViewById(R.id.btn_tag_3);
            // When first is null nothing below runs, so all three buttons keep whatever visibility
            // and text a recycled view last had.
            if (row.first != null) {
                tag1Button.setVisibility(View.VISIBLE);
                tag1Button.setText(row.first.getName());
                // setSelected runs in both branches so a recycled button drops an old selection.
                if (row.selectedTag == 1) {
                    tag1Button.setSelected(true);
                } else {
                    tag1Button.setSelected(false);
                }
                tag1Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (firstAdapter != null) {
                            selectTag(row, 1);
                            firstAdapter.onTagSelected(row.first.getCtgId(), row.first.getName());
                        }
                    }
                });

                // Rows filled by addInfo fill slots in order, so a missing second means third is
                // empty too and both later buttons are hidden.
                if (row.second == null) {
                    tag2Button.setVisibility(View.GONE);
                    tag3Button.setVisibility(View.GONE);
                } else {
                    tag2Button.setVisibility(View.VISIBLE);
                    tag2Button.setText(row.second.getName());
                    if (row.selectedTag == 2) {
                        tag2Button.setSelected(true);
                    } else {
                        tag2Button.setSelected(false);
                    }
                    tag2Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here the selection changes even when there is no listener.
                            selectTag(row, 2);
                            if (firstAdapter != null) {
                                firstAdapter.onTagSelected(row.second.getCtgId(), row.second.getName());
                            }
                        }
                    });
                    if (row.third == null) {
                        tag3Button.setVisibility(View.GONE);
                    } else {
                        tag3Button.setVisibility(View.VISIBLE);
                        tag3Button.setText(row.third.getName());
                        if (row.selectedTag == 3) {
                            tag3Button.setSelected(true);
                        } else {
                            tag3Button.setSelected(false);
                        }
                        tag3Button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectTag(row, 3);
                                if (firstAdapter != null) {
                                    firstAdapter.onTagSelected(row.third.getCtgId(), row.third.getName());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Worked example: 7 entries give arrSize 2 and remnant 1, producing rows [0,1,2] and [3,4,5]
     * plus a partial row holding entry 6.
     */
    public static List<TagRow> toTagRows(ArrayList<CategoryChildInfo2> listGetCategoryChildInfo2){
        List<TagRow> ret = new ArrayList<>();
        int size = listGetCategoryChildInfo2.size();
        int arrSize = size/3;
        int remnant = size%3;
        // With fewer than three entries the result is one partial row, or no rows for an empty
        // list.
        if(arrSize == 0){
            if(remnant != 0){
                TagRow tagRow = new TagRow();
                for(int i = 0; i < remnant; i++){
                    tagRow.addInfo(listGetCategoryChildInfo2.get(i).getCategoryInfo());
                }
                ret.add(tagRow);
            }
        }else{
            // i is declared outside the loop so it equals arrSize afterwards, and 3*i+j then
            // starts at the first leftover entry.
            int i = 0;
            for(i = 0; i < arrSize; i++){
                ret.add(new TagRow(listGetCategoryChildInfo2.get(i*3).getCategoryInfo(),
                        listGetCategoryChildInfo2.get(i*3+1).getCategoryInfo(),
                        listGetCategoryChildInfo2.get(i*3+2).getCategoryInfo()));
            }
            if(remnant!=0){
                TagRow tagRow = new TagRow();
                for(int j = 0; j<remnant; j++){
                    tagRow.addInfo(listGetCategoryChildInfo2.get(3*i+j).getCategoryInfo());
                }
                ret.add(tagRow);
            }
        }
        return ret;
    }
}
