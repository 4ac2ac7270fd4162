/*
 * A two-level dropdown for picking a play way. The top grid lists the main types, and the bottom
 * grid lists the sub-types of whichever main type was tapped last. setAndRenderPlayWayTypeData
 * must run before any tap, because it creates both adapters and fills the bottom grid from the
 * first type. Tapping a main type only previews it, unless it has at most one sub-type. A
 * confirmed choice is reported as a (main, sub) index pair through PlayWaySelectListener, and then
 * the panel is dismissed.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.PlayWayAdapter;
import com.ixnetro.lot.model.PlayWayTypeModel;
import com.ixnetro.lot.model.SubPlayWayTypeModel;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.match.widget.DropdownView;

import java.util.ArrayList;
import java.util.List;

public class PlayWayDropdownView extends DropdownView {
    private GridView firstGrid;
    private GridView secondGrid;
    private TextView detailNameView;
    private PlayWayAdapter firstAdapter;
    private PlayWayAdapter secondAdapter;
    /**
     * Main types from the last setAndRenderPlayWayTypeData call; top-grid positions index into
     * this list, and bottom-grid positions index into each entry's playWayData.
     */
    private List<PlayWayTypeModel> playWayTypes;
    /**
     * 最终确定的index,一级，二级
     */
    private int confirmedFirstIndex = 0;
    /**
     * Shared by preview and confirmed state: it survives previewing another main type and is reset
     * to 0 only when that type has too few sub-types.
     */
    private int selectedSecondIndex = 0;
    /**
     * Main type whose sub-types fill the bottom grid; it becomes confirmedFirstIndex only on a
     * sub-type tap or when the type has at most one sub-type.
     */
    private int currentFirstIndex = 0;

    private PlayWaySelectListener selectListener;

    public PlayWayDropdownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayWayDropdownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayWayDropdownView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected void init(@NonNull final Context context) {
        super.init(context);
        playWayTypes = new ArrayList<>();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_playway, null);
        detailNameView = (TextView) view.findViewById(R.id.tv_detail_name_a);
        firstGrid = (GridView) view.findViewById(R.id.gv_first);
        secondGrid = (GridView) view.findViewById(R.id.gv_second);
        view.findViewById(R.id.imv_hand_close).setOnClickListener(v -> dismiss());

        containerLayout.addView(view, params);
        // The listeners use firstAdapter and secondAdapter, which exist only after
        // setAndRenderPlayWayTypeData has run.
        setupListeners();
    }

    private void setupListeners() {
        firstGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    highlightGridItem(firstGrid, position);
                    // The bottom grid's titles are rebuilt from the tapped type and pushed into
                    // the one shared second adapter, so it always mirrors the last tapped main
                    // type.
                    List<SubPlayWayTypeModel> subPlayWayTypes = playWayTypes.get(position).playWayData;
                    detailNameView.setText(playWayTypes.get(position).name);
                    List<String> titles = new ArrayList<>();
                    for (int i = 0; i < subPlayWayTypes.size(); i++) {
                        titles.add(subPlayWayTypes.get(i).name);
                    }
                    secondAdapter.setData(titles);
                    secondAdapter.notifyDataSetChanged();
                    // 绑定
                    currentFirstIndex = position;
                    firstAdapter.setSelectedPosition(position);
                    // Example: a kept sub index of 3 with a type that has 2 sub-types gives 2 <=
                    // 3, so the index falls back to 0.
                    if (subPlayWayTypes.size() <= selectedSecondIndex) {
                        selectedSecondIndex = 0;
                    }
                    secondAdapter.setSelectedPosition(selectedSecondIndex);
                    // highlightGridItem only restyles children already laid out, so the adapter's
                    // selected position is set as well to carry the highlight.
                    highlightGridItem(secondGrid, selectedSecondIndex);
                    // 若没有第二级的直接确立选择并关闭框
                    if (subPlayWayTypes.size() <= 1) {
                        confirmedFirstIndex = currentFirstIndex;
                        selectedSecondIndex = 0;
                        if (selectListener != null)
                            selectListener.onSelected(confirmedFirstIndex, selectedSecondIndex);
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFacade.logDebug("BuyHallActivity-------->" + e.getMessage());
                }

            }
        });

        secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A sub-type tap commits the previewed main type and reports it to the
                    // listener before the adapters' selected positions are updated.
                    confirmedFirstIndex = currentFirstIndex;
                    selectedSecondIndex = position;
                    highlightGridItem(secondGrid, selectedSecondIndex);
                    if (selectListener != null)
                        selectListener.onSelected(confirmedFirstIndex, selectedSecondIndex);
                    // 绑定
                    firstAdapter.setSelectedPosition(confirmedFirstIndex);
                    secondAdapter.setSelectedPosition(selectedSecondIndex);

                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives every attached child the normal style and only the child at index the pressed style;
     * index is compared with child positions, which match item positions while the first item is
     * the first child.
     */
    private void highlightGridItem(GridView gridView, int index) {
        View item;
        TextView titleView;
        for (int i = 0; i < gridView.getChildCount(); i++) {
            item = gridView.getChildAt(i);
            titleView = (TextView) item.findViewById(R.id.tv_playway_name);
            titleView.setBackgroundResource(R.drawable.shape_rect_n_playway);
            titleView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
            if (i == index) {
                titleView.setBackgroundResource(R.drawable.shape_rect_p);
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        }
    }

    /**
     * A null list only empties the stored types and leaves the old adapters in place; otherwise
     * both adapters are replaced, and the bottom grid starts with the first type's sub-types.
     */
    public void setAndRenderPlayWayTypeData(List<PlayWayTypeModel> types) {
        playWayTypes.clear();
        if (types == null) return;
        playWayTypes.addAll(types);
        firstAdapter = new PlayWayAdapter(getContext());
        secondAdapter = new PlayWayAdapter(getContext());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < playWayTypes.size(); i++) {
            titles.add(types.get(i).name);
        }
        firstAdapter.setData(titles);
        firstGrid.setAdapter(firstAdapter);

        List<String> secondTitles = new ArrayList<>();
        List<SubPlayWayTypeModel> model = playWayTypes.get(0).playWayData;
        for (int i = 0; i < model.size(); i++) {
            secondTitles.add(model.get(i).name);
        }
        secondAdapter.setData(secondTitles);
        secondGrid.setAdapter(secondAdapter);
    }

    /**
     * Changes only the header text; no selection index is touched.
     */
    public void setMainPlaywayName(String name) {
        detailNameView.setText(name);
    }

    public void setSelectListener(PlayWaySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * parentPosition indexes the list given to setAndRenderPlayWayTypeData, and subPosition
     * indexes that type's playWayData.
     */
    public interface PlayWaySelectListener {
        void onSelected(int parentPosition, int subPosition);
    }
}
