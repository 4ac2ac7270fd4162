/*
 * Backs a list with one entry per layout entry of the current play way, each showing a grid of
 * number cells backed by its own BetRowAdapter, whose selection map records which cells are
 * picked. rebuildRows turns each layout's pipe-separated numbers and prizes into those row
 * adapters, plus one cell listener and one shortcut-button listener per row; for the dragonTiger
 * method it builds a single DragonTigerAdapter from comma-separated numbers instead. Cell taps and
 * shortcut buttons change the row selection maps and the shared selectedEntities pick order. Once
 * the selection limit is reached, that pick order evicts the oldest row-0 picks and clears row-1
 * cells that row 0 holds. After each change notifySummary, or DragonTigerChangeHandler, works out
 * the bet count, the amount at 2 per bet and the prize, and passes them to the summary listener.
 */
package com.ixnetro.lot.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.CommonEntity;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.util.BetSelectionHelper;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.DisplayUtils;
import com.ixnetro.lot.util.PlayWayCounter;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.view.grid.BuyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BetGridAdapter extends BaseAdapter {
    /**
     * Current play way; betRows and both listener lists are derived from it, so rebuildRows has to
     * run after every change, as setPlayWay does.
     */
    private PlayWayModel playWay;
    private Context context;
    /**
     * One row adapter per layout entry, indexed by list position; getView, both listener types and
     * notifySummary all look rows up by that position. It stays empty in dragonTiger mode.
     */
    private List<BetRowAdapter> betRows;
    /**
     * Parallel to betRows: entry i handles cell taps for row i.
     */
    private List<BetItemClickListener> itemClickListeners;
    /**
     * Parallel to betRows: entry i is shared by all six shortcut buttons of row i.
     */
    private List<BetButtonClickListener> clickListeners;
    /**
     * Order of row-0 picks recorded while the limit applies, oldest first, each holding the cell
     * index in dataInt; trimSelection evicts from the front, and refreshSecondRow clears any row-1
     * cell whose index appears here.
     */
    private List<CommonEntity> selectedEntities = new ArrayList<>();

    /**
     * Created only when the play way is dragonTiger; getSelection, clearSelection and
     * updateDragonTigerData then act on it in place of betRows.
     */
    private BaseListAdapter dragonTigerAdapter;

    /**
     * Screen width taken from the size map DisplayUtils returns, read once at construction.
     */
    private int itemWidth;

    /**
     * The lists must exist before rebuildRows, which clears and refills them.
     */
    public BetGridAdapter(Context context, PlayWayModel playWay) {
        this.context = context;
        this.playWay = playWay;
        this.clickListeners = new ArrayList<BetButtonClickListener>();
        this.itemClickListeners = new ArrayList<BetItemClickListener>();
        this.betRows = new ArrayList<BetRowAdapter>();
        this.rebuildRows();
        itemWidth = DisplayUtils.getScreenSize(this.context).get("width");
    }

    /**
     * In dragonTiger mode the labels come from dragonTigerAdapter, which rebuildRows must already
     * have built; otherwise the helper gathers selected values from every row.
     */
    public List<String> getSelection() {
        if (playWay.lotteryMethodName.equals("dragonTiger")) {
            return dragonTigerAdapter.getLabels();
        }
        return BetSelectionHelper.getSelectedValues(betRows);
    }

    /**
     * Returns the live list; rebuildRows clears and refills this same object, so a held reference
     * sees the new rows.
     */
    public List<BetRowAdapter> getBetRows() {
        return betRows;
    }

    /**
     * Rebuilds rows and listeners but does not notify the list; a redraw needs
     * notifyDataSetChanged from the caller.
     */
    public void setPlayWay(PlayWayModel playWay) {
        this.playWay = playWay;
        this.rebuildRows();
    }

    /**
     * Sets keys 0..size-1 of every selection map to false instead of removing them, so the maps
     * keep their size and later lookups by cell index still find a value; this relies on keys
     * being consecutive cell indexes from 0.
     */
    public void clearSelection() {
        for (int i = 0; i < betRows.size(); i++) {
            Map<Integer, Boolean> selection = betRows.get(i).getSelection();
            for (int j = 0; j < selection.size(); j++) {
                selection.put(j, false);
            }
        }
        if (dragonTigerAdapter != null) {
            List<Map<Integer, Boolean>> items = dragonTigerAdapter.getItems();
            for (Map<Integer, Boolean> map : items) {
                for (int i = 0; i < map.size(); i++) {
                    map.put(i, false);
                }
            }
        }
        if (selectedEntities != null) {
            selectedEntities.clear();
        }
        // Redrawing the outer list reruns getView, whose bind call notifies each row adapter, so
        // every grid shows the cleared state.
        notifyDataSetChanged();
    }

    /**
     * 根据玩法创建相应的 底部的 row Adapter
     */
    private void rebuildRows() {
        // All three lists are cleared together so that index i in each keeps referring to layout
        // entry i.
        betRows.clear();
        itemClickListeners.clear();
        clickListeners.clear();

        // The constant-first equals also handles a null method name, which then takes this
        // pipe-separated branch.
        if (playWay != null && !"dragonTiger".equals(playWay.lotteryMethodName)) {
            for (int i = 0; i < playWay.layout.size(); i++) {
                PlayWayLayoutModel layout = playWay.layout.get(i);

                // The pipe is escaped because split takes a regex; for example, numbers "01|02|03"
                // give three cells, and prizes are split the same way.
                String[] numbers = layout.numbers.split("\\|");
                String[] prizes = layout.getRealPrizes().split("\\|");

                BetRowAdapter rowAdapter;
                rowAdapter = new BetRowAdapter(context, playWay, Arrays.asList(numbers), Arrays.asList(prizes));
                betRows.add(rowAdapter);
                // Each listener captures the row index i, so a tap knows which betRows entry to
                // change.
                itemClickListeners.add(new BetItemClickListener(i));
                clickListeners.add(new BetButtonClickListener(i));
            }
        } else if (playWay != null && "dragonTiger".equals(playWay.lotteryMethodName)) {
            // Only the first layout entry is read, and its numbers are split on commas rather than
            // pipes.
            PlayWayLayoutModel layout = playWay.layout.get(0);
            String[] strings = layout.numbers.split(",");
            dragonTigerAdapter = new DragonTigerAdapter(context, Arrays.asList(strings));
            // Changes in the dragon tiger list reach the summary through this handler instead of
            // notifySummary.
            dragonTigerAdapter.setChangeListener(new DragonTigerChangeHandler());
        }
    }

    @Override
    public int getCount() {
        // There is one list entry per layout entry in both modes; in dragonTiger mode every entry
        // shows the same dragonTigerAdapter.
        if (playWay != null && playWay.layout != null) {
            return playWay.layout.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return playWay.layout.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BetGridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_grid, null);
            holder = new BetGridHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BetGridHolder) convertView.getTag();
        }

        PlayWayLayoutModel layout = playWay.layout.get(position);
        // The ints text appears only when the sub play way has a positive maxPrize.
        if(playWay.subPlayWayModel.maxPrize > 0) {
            holder.topLayout.setVisibility(View.GONE);
            holder.intsTextView.setVisibility(View.VISIBLE);
            holder.intsTextView.setText(layout.ints);
        } else {
            holder.topLayout.setVisibility(View.GONE);
            holder.intsTextView.setVisibility(View.GONE);
        }
        // The shortcut buttons appear only when the sub play way enables shortcuts and the lottery
        // class name does not contain "SixMark".
        if (playWay.subPlayWayModel.shortcut && !playWay.lotteryClassName.contains("SixMark")) {
            holder.shortcutLayout.setVisibility(View.VISIBLE);
        } else {
            holder.shortcutLayout.setVisibility(View.GONE);
        }
        if (playWay.lotteryMethodName.equals("dragonTiger")) {
            // Dragon tiger items are laid out in one column.
            holder.gridView.setNumColumns(1);
            holder.gridView.setAdapter(dragonTigerAdapter);
        } else {
            // The row adapter and all listeners are set again on every call because a recycled
            // view may have shown another position.
            String[] numbers = layout.numbers.split("\\|");
            String[] prizes = layout.getRealPrizes().split("\\|");
            holder.bind(Arrays.asList(numbers), Arrays.asList(prizes), betRows.get(position));
            // All six buttons share the row's listener, which tells them apart by view id.
            holder.allButton.setOnClickListener(clickListeners.get(position));
            holder.bigButton.setOnClickListener(clickListeners.get(position));
            holder.smallButton.setOnClickListener(clickListeners.get(position));
            holder.singleButton.setOnClickListener(clickListeners.get(position));
            holder.doubleButton.setOnClickListener(clickListeners.get(position));
            holder.clearButton.setOnClickListener(clickListeners.get(position));
            holder.gridView.setOnItemClickListener(itemClickListeners.get(position));
            // The column count comes from the layout entry's col.
            holder.gridView.setNumColumns(layout.col);
        }

        return convertView;
    }

    /**
     * Handles taps on cells of one row, whose index is fixed at construction.
     */
    private final class BetItemClickListener implements AdapterView.OnItemClickListener {

        private int position = 0;

        private BetItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // 点击球时的打开音效
            SoundPlayer soundPlayer = new SoundPlayer();
            // The click sound plays subject to a stored preference that defaults to on.
            soundPlayer.play(context, R.raw.click, SpUtils.getBoolean("key_allow_choose_num_alert", true));

            TextView numberTextView = (TextView) view.findViewById(R.id.tv_buy_number);
            // Guards dragonTiger mode, where betRows is empty.
            if (betRows.size() == 0) return;
            BetRowAdapter currentRow = betRows.get(position);
            // The row's selection map must hold a value for cell i, since it is unboxed here; a
            // false value means this tap selects the cell.
            if (!currentRow.getSelection().get(i)) {
                //根据彩种和玩法动态调整底部单行球的样式
                if (BetSelectionHelper.isZodiacTotalMode(playWay.lotteryClassName, playWay.lotteryMethodName)) {
                    DisplayUtils.setItemLayout(numberTextView, context);
                    numberTextView.setBackgroundResource(R.drawable.shape_rect_p);
                } else {
                    int colorStyle = BetSelectionHelper.getSelectionMode(playWay.lotteryClassName, playWay.lotteryMethodName);
                    switch (colorStyle) {
                        case 1:
                            numberTextView.setBackgroundResource(LotteryUtils.getBallCirclePressedRes(currentRow.getNumbers().get(i)));
                            break;
                        case 2:
                            numberTextView.setBackgroundResource(LotteryUtils.getBallCircleRes(currentRow.getNumbers().get(i), true));
                            break;
                        case 3:
                            numberTextView.setBackgroundResource(LotteryUtils.getColorCircleRes(currentRow.getNumbers().get(i), true));
                            break;
                        default:
                            numberTextView.setBackgroundResource(R.drawable.shape_circle_p);
                            break;
                    }
                }
                // The map is updated only after restyling, and the selected text turns white in
                // every style.
                betRows.get(position).getSelection().put(i, true);
                numberTextView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                //根据彩种和玩法动态调整底部单行球的样式
                if (BetSelectionHelper.isZodiacTotalMode(playWay.lotteryClassName, playWay.lotteryMethodName)) {
                    DisplayUtils.setItemLayout(numberTextView, context);
                    numberTextView.setBackgroundResource(R.drawable.shape_rect_n);
                    numberTextView.setTextColor(context.getResources().getColor(R.color.theme_color));
                } else {
                    int colorStyle = BetSelectionHelper.getSelectionMode(playWay.lotteryClassName, playWay.lotteryMethodName);
                    switch (colorStyle) {
                        case 1:
                            numberTextView.setBackgroundResource(LotteryUtils.getBallCircleNormalRes(currentRow.getNumbers().get(i)));
                            numberTextView.setTextColor(context.getResources().getColor(R.color.theme_color));
                            break;
                        case 2:
                            numberTextView.setBackgroundResource(LotteryUtils.getBallCircleRes(currentRow.getNumbers().get(i), false));
                            numberTextView.setTextColor(ContextCompat.getColor(context, LotteryUtils.getColorRes(currentRow.getNumbers().get(i))));
                            break;
                        case 3:
                            numberTextView.setBackgroundResource(LotteryUtils.getColorCircleRes(currentRow.getNumbers().get(i), false));
                            numberTextView.setTextColor(ContextCompat.getColor(context, LotteryUtils.getColorRes(currentRow.getNumbers().get(i))));
                            break;
                        default:
                            numberTextView.setBackgroundResource(R.drawable.shape_circle_n);
                            numberTextView.setTextColor(context.getResources().getColor(R.color.theme_color));
                            break;
                    }
                }

                betRows.get(position).getSelection().put(i, false);
            }
            // toggleItem runs after the map already holds the new state, so the limit check sees
            // this tap.
            toggleItem(position, i);
            notifySummary();
        }
    }

    /**
     * Handles the all, big, small, odd, even and clear shortcut buttons of one row.
     */
    private final class BetButtonClickListener implements View.OnClickListener {

        private int position = 0;

        public BetButtonClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // 点击球时的打开音效
            SoundPlayer soundPlayer = new SoundPlayer();
            soundPlayer.play(context, R.raw.click, SpUtils.getBoolean("key_allow_choose_num_alert", true));

            // The limit flag and the maximum both come from the helper for this row.
            boolean isLimit = BetSelectionHelper.exceedsMaxSelect(playWay, position, betRows);
            int limit = BetSelectionHelper.getMaxSel(playWay, position);
            // In row 0 with the limit reached, every button except clear is refused with a toast
            // showing the maximum; other rows pass the flag on to the helpers.
            if (isLimit && position == 0 && view.getId() != R.id.tv_bet_clear) {
                ToastUtils.showToast(context, String.format(Locale.CHINA, context.getString(R.string.courage_2_forbidden), limit));
            } else {
                switch (view.getId()) {
                    case R.id.tv_bet_all:
                        // 全
                        BetSelectionHelper.selectAllWithSync(
                                betRows, selectedEntities, position, isLimit);
                        break;
                    case R.id.tv_bet_big:
                        // 大
                        BetSelectionHelper.selectUpperHalfWithSync(
                                betRows, selectedEntities, position, isLimit);
                        break;
                    case R.id.tv_bet_small:
                        // 小
                        BetSelectionHelper.selectLowerHalfWithSync(
                                betRows, selectedEntities, position, isLimit);
                        break;
                    case R.id.tv_bet_single:
                        // 单
                        BetSelectionHelper.selectOddWithSync(
                                betRows, selectedEntities, position, isLimit);
                        break;
                    case R.id.tv_bet_double:
                        // 双
                        BetSelectionHelper.selectEvenWithSync(
                                betRows, selectedEntities, position, isLimit);
                        break;
                    case R.id.tv_bet_clear:
                        // 清
                        if (isLimit && position == 0) {
                            selectedEntities.clear(); // 清空已选择List
                        }
                        BetSelectionHelper.deselectAll(betRows, position);
                        break;
                }
                //主动通知改变
                betRows.get(position).notifyDataSetChanged();
                notifySummary();
            }
        }

    }

    /**
     * Acts only when the helper reports that the row exceeds its maximum; below it, the tap stands
     * as made.
     */
    private void toggleItem(int index, int i) {
        boolean isSelect = BetSelectionHelper.exceedsMaxSelect(playWay, index, betRows);
        if (isSelect) {
            toggleRow(index, i, BetSelectionHelper.getMaxSel(playWay, index));
        }
    }

    //处理底部单行球的样式根据每行的选择结果
    private void toggleRow(int index, int i, int selectedCount) {
        if (index == 0) {
            Map<Integer, Boolean> selection = betRows.get(index).getSelection();
            CommonEntity entity = new CommonEntity();
            entity.dataInt = i;
            selectedEntities.add(entity);
            trimSelection(i, selectedCount, selection, entity);
            refreshSecondRow();
            betRows.get(index).notifyDataSetChanged();
        } else if (index == 1) {
            BetRowAdapter firstRow = betRows.get(0);
            firstRow.getSelection().put(i, false);
            BetSelectionHelper.removeByData(selectedEntities, i);
            firstRow.notifyDataSetChanged();
        }
    }

    //刷新二级以下
    private void refreshSecondRow() {
        if (betRows.size() >= 2) {
            BetRowAdapter secondRow = betRows.get(1);
            Map<Integer, Boolean> selection = secondRow.getSelection();
            for (int j = 0; j < selection.size(); j++) {
                CommonEntity entity = new CommonEntity();
                entity.dataInt = j;
                int occurrences = BetSelectionHelper.countSameData(entity, selectedEntities);
                if (occurrences >= 1) {
                    //清理状态
                    selection.put(j, false);
                }
            }
            //重新刷新其他行
            for (int i = 1; i < betRows.size(); i++) {
                betRows.get(i).notifyDataSetChanged();
            }
        }
    }

    //切换原来的状态
    private void trimSelection(int i, int selectedCount, Map<Integer, Boolean> selection, CommonEntity entity) {
        // Example: with maximum 2 and pick order [3, 5, 7] after tapping 7, 7 occurs once, so len
        // is 1, and cell 3 is deselected and removed, leaving [5, 7]. A number found more than
        // once was tapped again and is dropped instead.
        if (selectedEntities.size() > selectedCount) {
            int occurrences = BetSelectionHelper.countSameData(entity, selectedEntities);
            if (occurrences > 1) { // 再次点击相同号码,取消选择
                selection.put(i, false);
                BetSelectionHelper.removeByData(selectedEntities, i);
            } else {// 切换原来的状态
                int len = selectedEntities.size() - selectedCount;
                for (int j = 0; j < len && !selectedEntities.isEmpty(); j++) {
                    int oldest = selectedEntities.get(0).dataInt;
                    selection.put(oldest, false);
                    BetSelectionHelper.removeByData(selectedEntities, oldest);
                }
            }
        }
    }


    /**
     * Nothing is computed when no summary listener is set.
     */
    private void notifySummary() {
        if (summaryListener != null) {
            // Selection maps are collected in row order for the counter.
            List<Map<Integer, Boolean>> selections = new ArrayList<>();
            for (BetRowAdapter row : betRows) {
                selections.add(row.getSelection());
            }
            int counts = PlayWayCounter.countSpare(playWay, selections);
            // Each bet costs 2, so 5 bets give 10.0.
            float amounts = counts * 2;
            boolean odds = !playWay.subPlayWayModel.isShowOdds();
            double prizes = playWay.subPlayWayModel.getRealPrice();
            // When the odds flag is set, which is when isShowOdds is false, the prize is replaced
            // by the helper's result over the selected cells, starting from the sub play way's
            // real price.
            if (odds) {
                prizes = BetSelectionHelper.maxSelectedPrize(selections, betRows, prizes);
            }
            summaryListener.onSummaryChanged(counts, amounts, odds, prizes);
        }
    }

    /**
     * Receives the count, amount, odds flag and prize after every change; it may be null.
     */
    private OnSummaryChangedListener summaryListener;

    public void setSummaryListener(OnSummaryChangedListener summaryListener) {
        this.summaryListener = summaryListener;
    }

    public interface OnSummaryChangedListener {

        void onSummaryChanged(int counts, float amounts, boolean odds, double prizes);
    }

    /**
     * @param numbers 选号
     */
    public void setSelectedNumbers(List<Integer> numbers) {
        selectedEntities.clear();
        for (Integer number : numbers) {
            CommonEntity entity = new CommonEntity();
            entity.dataInt = number;
            selectedEntities.add(entity);
        }
    }

    /**
     * A no-op outside dragonTiger mode, and null or empty data is ignored rather than clearing the
     * current items.
     */
    public void updateDragonTigerData(List<Map<Integer, Boolean>> data) {
        if (dragonTigerAdapter == null) return;
        if (data == null || data.size() == 0) return;
        dragonTigerAdapter.getItems().clear();
        dragonTigerAdapter.getItems().addAll(data);
        dragonTigerAdapter.notifyDataSetChanged();
    }

    //根据变化更新显示
    private final class DragonTigerChangeHandler implements BaseListAdapter.BetChangeListener {
        @Override
        public void onBetChanged(int number, int step, boolean state) {
            int counts = PlayWayCounter.countSpare(playWay, dragonTigerAdapter.getItems());
            float amounts = counts * 2;
            boolean odds = !playWay.subPlayWayModel.isShowOdds();
            double prizes = playWay.subPlayWayModel.getRealPrice();
            if (summaryListener != null)
                summaryListener.onSummaryChanged(counts, amounts, odds, prizes);
        }
    }

    /**
     * Child views of one item_buy_grid entry, looked up once per inflated view.
     */
    protected static final class BetGridHolder {

        TextView allButton;
        TextView bigButton;
        TextView smallButton;
        TextView singleButton;
        TextView doubleButton;
        TextView clearButton;
        TextView sketchTextView;
        BuyGridView gridView;
        LinearLayout shortcutLayout;
        LinearLayout topLayout;
        TextView intsTextView;

        public BetGridHolder(View view) {
            allButton = (TextView) view.findViewById(R.id.tv_bet_all);
            bigButton = (TextView) view.findViewById(R.id.tv_bet_big);
            smallButton = (TextView) view.findViewById(R.id.tv_bet_small);
            singleButton = (TextView) view.findViewById(R.id.tv_bet_single);
            doubleButton = (TextView) view.findViewById(R.id.tv_bet_double);
            clearButton = (TextView) view.findViewById(R.id.tv_bet_clear);
            sketchTextView = (TextView) view.findViewById(R.id.tv_bet_sketchTv);
            gridView = (BuyGridView) view.findViewById(R.id.gv_layout);
            shortcutLayout = (LinearLayout) view.findViewById(R.id.ll_shortcut);
            topLayout = (LinearLayout) view.findViewById(R.id.ll_bet_top);
            intsTextView = (TextView) view.findViewById(R.id.tv_ints);
            // set a tag
            view.setTag(this);
        }

        /**
         * Sets prizes, then numbers, on the row adapter, attaches it to the grid and notifies it,
         * so a recycled grid redraws with this row's cells.
         */
        public void bind(List<String> numbers, List<String> prizes, BetRowAdapter rowAdapter) {

            rowAdapter.setPrizes(prizes);
            rowAdapter.setNumbers(numbers);
            gridView.setAdapter(rowAdapter);
            rowAdapter.notifyDataSetChanged();
        }
    }

}
