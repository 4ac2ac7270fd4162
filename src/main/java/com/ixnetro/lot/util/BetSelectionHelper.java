/*
 * Static helpers that change and read the per-row selection maps held by BetRowAdapter objects.
 * Each map is treated as keyed 0..size-1 and parallel to the row's numbers and prizes lists, so
 * index i in all three describes the same ball. The private fill methods overwrite one row in
 * place. Their public WithSync wrappers also clear positions of row 0, drop CommonEntity items
 * whose dataInt equals each cleared index, and refresh row 0's adapter. The remaining methods
 * check limits, collect selected values and prizes, and classify lottery and play codes by
 * substring.
 */
package com.ixnetro.lot.util;

import com.ixnetro.lot.adapter.BetRowAdapter;
import com.ixnetro.lot.entity.CommonEntity;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 投注工具方法
 */
public class BetSelectionHelper {

    /**
     * Sets keys 0..size-1 to false without changing the map's size; no notifyDataSetChanged is
     * issued here.
     */
    public static void deselectAll(List<BetRowAdapter> betRowAdapterList, int position) {
        Map<Integer, Boolean> selected = betRowAdapterList.get(position).getSelection();
        for (int i = 0; i < selected.size(); ++i) {
            selected.put(i, false);
        }
    }

    /**
     * Relies on the map using contiguous integer keys starting at 0.
     */
    private static void selectAll(List<BetRowAdapter> betRowAdapterList, int position) {
        Map<Integer, Boolean> selected = betRowAdapterList.get(position).getSelection();
        for (int i = 0; i < selected.size(); ++i) {
            selected.put(i, true);
        }
    }

    /**
     * Selects positions from size/2 upward and clears those below, so the middle ball of an odd
     * row is selected: with 5 balls, 0–1 are false and 2–4 true; with 10 balls, 0–4 false and 5–9
     * true.
     */
    private static void selectLowerHalf(List<BetRowAdapter> betRowAdapterList, int position) {
        Map<Integer, Boolean> selected = betRowAdapterList.get(position).getSelection();

        if (selected.size()%2 != 0) {
            for (int i = 0; i < selected.size(); ++i) {
                if (i < (selected.size()%2==0 ? selected.size()/2-1 : selected.size()/2)) {
                    selected.put(i, false);
                } else {
                    selected.put(i, true);
                }
            }
        } else {
            for (int i = 0; i < selected.size(); ++i) {
                if (i < (selected.size()%2==0 ? selected.size()/2 : selected.size()/2+1)) {
                    selected.put(i, false);
                } else {
                    selected.put(i, true);
                }
            }
        }
    }

    /**
     * Mirror of selectLowerHalf: the first size/2 positions are selected and the rest cleared, so
     * 5 balls give 0–1 true and 2–4 false, and 10 balls give 0–4 true and 5–9 false.
     */
    private static void selectUpperHalf(List<BetRowAdapter> betRowAdapterList, int position) {
        Map<Integer, Boolean> selected = betRowAdapterList.get(position).getSelection();

        if (selected.size()%2 != 0) {
            for (int i = 0; i < selected.size(); ++i) {
                if (i < (selected.size()%2==0 ? selected.size()/2-1 : selected.size()/2)) {
                    selected.put(i, true);
                } else {
                    selected.put(i, false);
                }
            }
        } else {
            for (int i = 0; i < selected.size(); ++i) {
                if (i < (selected.size()%2==0 ? selected.size()/2 : selected.size()/2+1)) {
                    selected.put(i, true);
                } else {
                    selected.put(i, false);
                }
            }
        }
    }

    /**
     * Walks the numbers list, not the map, so both must have the same length; a position is
     * selected only when its number passes isNumeric and is odd (-3 counts, since -3 % 2 is -1).
     */
    private static void selectOdd(List<BetRowAdapter> betRowAdapterList, int position) {
        Map<Integer, Boolean> selected = betRowAdapterList.get(position).getSelection();

        List<String> numbers = betRowAdapterList.get(position).getNumbers();
        for (int i = 0; i < numbers.size(); ++i) {
            if (isNumeric(numbers.get(i)) && Integer.parseInt(numbers.get(i))%2 != 0) {
                selected.put(i, true);
            } else {
                selected.put(i, false);
            }
        }
    }
    /**
     * 利用正则表达式判断字符串是否是数字
     */
    public static boolean isNumeric(String str){
        // Accepts an optional leading + or - followed by digits only, so "07" and "+5" match while
        // "1.5" does not; the pattern is compiled on each call.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
    /**
     * Counterpart of selectOdd: numeric values divisible by 2, 0 included, are selected and every
     * other position is cleared.
     */
    private static void selectEven(List<BetRowAdapter> betRowAdapterList, int position) {
        Map<Integer, Boolean> selected = betRowAdapterList.get(position).getSelection();

        List<String> numbers = betRowAdapterList.get(position).getNumbers();
        for (int i = 0; i < numbers.size(); ++i) {
            if (isNumeric(numbers.get(i)) && Integer.parseInt(numbers.get(i))%2 == 0) {
                selected.put(i, true);
            } else {
                selected.put(i, false);
            }
        }
    }

    /**
     * Starts from true, so a QuickThree class with the same2single method returns true. With one
     * layout the result is true when its maxSel is positive and differs from the number count of
     * row rowIndex: maxSel 3 with 5 numbers gives true, maxSel 0 gives false. With several layouts
     * rowIndex is unused. The check then sums maxSel over all layouts and the number counts over
     * all rows.
     */
    public static boolean exceedsMaxSelect(PlayWayModel pwModel, int rowIndex, List<BetRowAdapter> betRowAdapterList) {
        boolean isExceedsMax = true;
        // 快三 same2single 玩法不检查最大值
        if (!pwModel.lotteryMethodName.equals("same2single")
                || !pwModel.lotteryClassName.contains("QuickThree")) {

            if (pwModel.layout.size() == 1) {
                //  单排
                isExceedsMax = pwModel.layout.get(0).maxSel > 0
                        && pwModel.layout.get(0).maxSel != betRowAdapterList.get(rowIndex).getNumbers().size();
            } else { // 多排
                // 所有排最大值不能超过玩法指定的值
                List<PlayWayLayoutModel> layouts = pwModel.layout;
                int fullBallCount = 0;
                for (int i = 0; i < layouts.size(); ++i) {
                    fullBallCount += layouts.get(i).maxSel;
                }

                int selectedCount = 0;
                for (int i = 0; i < betRowAdapterList.size(); ++i) {
                    selectedCount += betRowAdapterList.get(i).getNumbers().size();
                }

                // Example: maxSel 5 and 5 sum to 10; rows holding 4 and 6 numbers total 10, not
                // above 10, so the result is false.
                if (selectedCount <= fullBallCount) {
                    isExceedsMax = false;
                }
            }
        }

        return isExceedsMax;
    }


    public static int getMaxSel(PlayWayModel pwModel, int rowIndex) {
        return pwModel.layout.get(rowIndex).maxSel;
    }

    /**
     * Yields one string per row, with each selected number preceded by one space. Selecting 01 and
     * 03 from 01, 02, 03 gives " 01 03"; an empty selection gives "". Map entries are unboxed by
     * index, so every position needs a non-null entry.
     */
    public static List<String> getSelectedValues(List<BetRowAdapter> betRowAdapterList) {
        List<String> selectedValues = new ArrayList<>();

        for (BetRowAdapter rowAdapter : betRowAdapterList) {
            Map<Integer, Boolean> selectedRows = rowAdapter.getSelection();
            List<String> pvList = rowAdapter.getNumbers();
            StringBuilder selectedOfRow = new StringBuilder();
            for (int i = 0; i < selectedRows.size(); ++i) {
                if (selectedRows.get(i)) {
                    selectedOfRow.append(" ").append(pvList.get(i));
                }
            }
            // Removes only the first pair of consecutive spaces; the usual single leading space
            // stays, and BetUtils' formatters later turn it into a separator.
            String selectedValue = selectedOfRow.toString().replaceFirst(" {2}", "");
            selectedValues.add(new StringBuilder(selectedValue).toString());
        }

        return selectedValues;
    }


    /**
     * Compares dataInt values only; an empty list yields 0.
     */
    public static int countSameData(CommonEntity position, List<CommonEntity> selectedItems) {
        int cnt = 0;
        for (CommonEntity si : selectedItems) {
            cnt = (si.dataInt == position.dataInt ? cnt + 1 : cnt);
        }
        return cnt;
    }

    /**
     * Here position is a value matched against dataInt, not an index; matches are removed after
     * the loop because removing inside a for-each over a standard list throws
     * ConcurrentModificationException.
     */
    public static void removeByData(List<CommonEntity> list, int position) {
        List<CommonEntity> removeIndex = new ArrayList<>();
        for (CommonEntity si : list) {
            if (si.dataInt == position) {
                removeIndex.add(si);
            }
        }
        list.removeAll(removeIndex);
    }


    /**
     * Tests run in order and the first match wins; anything unmatched stays -1.
     */
    public static int getSelectionMode(String lotCode, String playCode) {
        int mode = -1;

        if ((lotCode.contains("PCEggs") || lotCode.contains("Luck28")) && (playCode.equals("extraNumber") || playCode.equals("extraNumberSelected3"))) {
            mode = 2;
        } else if (lotCode.contains("SixMark") && playCode.equals("sevenColors") || lotCode.contains("SixMark") && playCode.equals("color")) {
            mode = 3;
        } else if (lotCode.contains("SixMark") && playCode.contains("selected") && (playCode.contains("zodiac") || playCode.contains("trail"))) {
            // Must stay ahead of the next test, whose "selected" check would otherwise give these
            // plays mode 1.
            mode = -1;
        } else if (lotCode.contains("SixMark") && ("extraCode".equals(playCode) || playCode.equals("positiveCode") || playCode.contains("selected")
                || playCode.contains("optionalImproper") || playCode.contains("positiveCode")&&playCode.contains("Extra"))) {
            // The last alternative, through && binding tighter than ||, means a play code
            // containing both positiveCode and Extra.
            mode = 1;
        } else if (lotCode.contains("PCEggs") && playCode.equals("color") || lotCode.contains("Luck28") && playCode.equals("color")) {
            mode = 3;
        }

        return mode;
    }

    /**
     * Precedence makes this (SixMark and totalZodiac) or QuickThree, so any QuickThree lottery
     * returns true whatever the play code.
     */
    public static boolean isZodiacTotalMode(String lotCode, String playCode) {
        return lotCode.contains("SixMark") &&playCode.contains("totalZodiac") || lotCode.contains("QuickThree");
    }

    /**
     * Keeps a running maximum seeded by maxPrize, which is returned unchanged when nothing is
     * selected. Map i pairs with adapter i's prizes, and selected prizes must parse as floats.
     * Example: seed 1.9 with selected prizes "1.95" and "1.8" gives about 1.95.
     */
    public static double maxSelectedPrize(List<Map<Integer, Boolean>> selected, List<BetRowAdapter> betRowAdapters, double maxPrize) {
        for (int i=0; i<selected.size(); i++) {
            Map<Integer, Boolean> selectedMap = selected.get(i);
            List<String> prizeList = betRowAdapters.get(i).getPrizes();
            for (int j=0; j<selectedMap.size(); ++j) {
                if (selectedMap.get(j) && maxPrize < Float.parseFloat(prizeList.get(j))) {
                    maxPrize = Float.parseFloat(prizeList.get(j));
                }
            }
        }
        return maxPrize;
    }

    /**
     * @param sync 标记是否和全部同步
     */
    public static void selectAllWithSync(List<BetRowAdapter> betRowAdapterList, List<CommonEntity> selectedItems, int position, boolean sync) {
        // Clears every position of row 0, removes the selectedItems entries for those indexes and
        // refreshes row 0 before filling the target row. The target row's adapter is not notified
        // here.
        if (sync && position != 0) {
            Map<Integer, Boolean> allSelected = betRowAdapterList.get(0).getSelection();
            for (int i=0; i<allSelected.size(); i++) {
                allSelected.put(i, false);
                removeByData(selectedItems, i);
            }
            betRowAdapterList.get(0).notifyDataSetChanged();
        }

        selectAll(betRowAdapterList, position);
    }

    public static void selectOddWithSync(List<BetRowAdapter> betRowAdapterList, List<CommonEntity> selectedItems, int position, boolean sync) {
        selectOdd(betRowAdapterList, position);

        if (sync && position != 0) {
            Map<Integer, Boolean> allSelected = betRowAdapterList.get(0).getSelection();
            if (allSelected.size() == 0) {
                for (int i = 0; i < allSelected.size(); ++i) {
                    if (i % 2 != 0) {
                        allSelected.put(i, false);
                        removeByData(selectedItems, i);
                    }
                }
            } else {
                // For a non-empty row 0, clears even indexes such as 0, 2, 4, 6, 8 of ten and
                // drops their items.
                for (int i = 0; i < allSelected.size(); ++i) {
                    if (i % 2 == 0) {
                        allSelected.put(i, false);
                        removeByData(selectedItems, i);
                    }
                }
            }
            betRowAdapterList.get(0).notifyDataSetChanged();
        }
    }

    public static void selectEvenWithSync(List<BetRowAdapter> betRowAdapterList, List<CommonEntity> selectedItems, int position, boolean sync) {
        selectEven(betRowAdapterList, position);

        if (sync && position != 0) {
            Map<Integer, Boolean> allSelected = betRowAdapterList.get(0).getSelection();
            // Parity follows row 0's size: 10 positions clear 0, 2, …, 8, while 11 clear 1, 3, …,
            // 9.
            if (allSelected.size() % 2 == 0) {
                for (int i = 0; i < allSelected.size(); ++i) {
                    if (i % 2 == 0) {
                        allSelected.put(i, false);
                        removeByData(selectedItems, i);
                    }
                }
            } else {
                for (int i = 0; i < allSelected.size(); ++i) {
                    if (i % 2 != 0) {
                        allSelected.put(i, false);
                        removeByData(selectedItems, i);
                    }
                }
            }
            betRowAdapterList.get(0).notifyDataSetChanged();
        }
    }

    public static void selectLowerHalfWithSync(List<BetRowAdapter> betRowAdapterList, List<CommonEntity> selectedItems, int position, boolean sync) {
        selectLowerHalf(betRowAdapterList, position);

        if (sync && position != 0) {
            Map<Integer, Boolean> allSelected = betRowAdapterList.get(0).getSelection();
            // Clears the tail of row 0: indexes 2–4 of 5 (from size/2), or 4–9 of 10 (from
            // size/2-1).
            if (allSelected.size() % 2 != 0) {
                for (int i = allSelected.size() / 2; i < allSelected.size(); ++i) {
                    allSelected.put(i, false);
                    removeByData(selectedItems, i);
                }
            } else {
                for (int i = allSelected.size() / 2 - 1; i < allSelected.size(); ++i) {
                    allSelected.put(i, false);
                    removeByData(selectedItems, i);
                }
            }
            betRowAdapterList.get(0).notifyDataSetChanged();
        }
    }

    public static void selectUpperHalfWithSync(List<BetRowAdapter> betRowAdapterList, List<CommonEntity> selectedItems, int position, boolean sync) {
        selectUpperHalf(betRowAdapterList, position);

        if (sync && position != 0) {
            Map<Integer, Boolean> allSelected = betRowAdapterList.get(0).getSelection();

            // Clears the head of row 0: indexes 0–2 of 5 (size/2+1 of them), or 0–4 of 10.
            if (allSelected.size() % 2 != 0) {
                for (int i = 0; i <  allSelected.size()/2 + 1; ++i) {
                    allSelected.put(i, false);
                    removeByData(selectedItems, i);
                }
            } else {
                for (int i = 0; i < allSelected.size()/2; ++i) {
                    allSelected.put(i, false);
                    removeByData(selectedItems, i);
                }
            }
            betRowAdapterList.get(0).notifyDataSetChanged();
        }
    }
}
