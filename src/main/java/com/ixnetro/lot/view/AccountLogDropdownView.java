/*
 * Builds a dropdown panel that lists account-log categories as a three-column grid of labels, each
 * mapped to an integer type code. The label-to-code map is filled first, and its key order becomes
 * the adapter's item list. A click on a label other than the current one marks it selected and
 * passes its name and code to the listener. Any non-null click then closes the dropdown.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.DropTypeAdapter;
import com.ixnetro.match.widget.DropdownView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账户明细分类型 下拉框
 */
public class AccountLogDropdownView extends DropdownView {

    public AccountLogDropdownView(@NonNull Context context) {
        super(context);
    }

    public AccountLogDropdownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountLogDropdownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private DropTypeAdapter adapter;
    /**
     * Insertion-ordered map from label to type code, so the grid shows labels in the order they
     * are put. Labels must be unique: a repeated put would replace the earlier code and keep the
     * first position.
     */
    private Map<String, Integer> typeCodes;

    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        /**
         * typeCode is the value mapped to typeName, for example 2 for the withdrawal label; the
         * first label maps to -1.
         */
        void onSelect(String typeName, int typeCode);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void init(@NonNull Context context) {
        super.init(context);

        // 账户明细类型
        typeCodes = new LinkedHashMap<>(10);
        typeCodes.put("账户明细", -1);
        typeCodes.put("充值记录", 1);
        typeCodes.put("提现记录", 2);

        // 购彩记录
        typeCodes.put("购彩记录", 3);

        // 中奖记录
        typeCodes.put("中奖记录", 4);

        // 反水记录
        typeCodes.put("反水记录", 5);

        // 返点记录
        typeCodes.put("返点记录", 6);

        // 活动礼金
        typeCodes.put("活动礼金", 22);

        // 其他款项
        typeCodes.put("其他款项", 30);


        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the grid fills the width and is as tall
        // as its rows. Nine labels in three columns give three rows.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        RecyclerView view = new RecyclerView(context);
        view.setPadding(DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 6),
                DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 6));
        view.setBackgroundResource(R.color.default_background);

        container.addView(view, lp);

        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // The adapter gets a new list copied from the map keys, so later changes to typeCodes do
        // not reach the grid.
        adapter = new DropTypeAdapter(new ArrayList<>(typeCodes.keySet()));
        // The first label starts selected, so clicking it before choosing anything else fires no
        // listener call.
        adapter.setSelected("账户明细");
        view.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String type = (String) adapter.getItem(position);
                if (type != null) {
                    // Clicking the label that is already selected skips both the selection change
                    // and the listener, but still reaches dismiss below.
                    if (!type.equals(AccountLogDropdownView.this.adapter.getSelected())) {
                        AccountLogDropdownView.this.adapter.setSelected(type);
                        if (onSelectListener != null){
                            // The item comes from the map's own keys, so get finds a value and the
                            // unboxing to int has a code to work with.
                            onSelectListener.onSelect(type, typeCodes.get(type));
                        }
                    }
                    dismiss();
                }
            }
        });
    }

}
