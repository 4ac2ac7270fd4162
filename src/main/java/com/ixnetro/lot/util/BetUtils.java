/*
 * Generates random bets for a play way and packs chosen numbers into request parameters. makeBet
 * copies the source bet and picks a strategy from the sub play's minSel and the method name. It
 * fills one space-prefixed data string per layout through fillFirstLayout, buildLayoutSelection or
 * makeMinimalBet, drawing indexes from RandomUtils. Where selection maps exist, the bet count
 * comes from PlayWayCounter. buildBetParams then turns each bet's data list into a numbers string
 * with formatBetNumbers, or joinBetNumbers for 龙虎 types.
 */
package com.ixnetro.lot.util;

import com.ixnetro.lot.model.BetInfoModel;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 投注工具
 */
public class BetUtils {
    /**
     * Removes '|' and turns spaces into commas in each non-empty item, then concatenates items
     * with no separator and drops one trailing comma. " 1 2" and " 3" become ",1,2,3"; null or
     * empty input gives "".
     */
    public static String joinBetNumbers(List<String> items) {

        StringBuffer sb = new StringBuffer("");
        if (null != items && items.size() != 0) {
            for (String item : items) {
                if (!"".equals(item)) {
                    sb.append(item.replaceAll("\\|", "").replaceAll(" ", ","));
                }
            }

            int nLast = sb.length() - 1;
            if (nLast >= 0 && ',' == sb.charAt(nLast)) {
                sb = sb.deleteCharAt(nLast);
            }
        }

        return sb.toString();
    }

    /**
     * Spaces become '|' and the first '|' from the leading space is dropped; items are joined by
     * commas and an empty item is written as "-". So "", " 7", "" gives "-,7,-", and " 1 2", " 5"
     * gives "1|2,5".
     */
    public static String formatBetNumbers(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<items.size(); i++) {
            String item = items.get(i).replaceAll(" ", "|").replaceFirst("\\|", "");
            if (!item.equals("") && item.length() >= 1) {
                if (i == items.size() -1) {
                    sb.append(item);
                } else {
                    sb.append(item).append(",");
                }
            } else {
                if (i == items.size() -1) {
                    sb.append(item).append("-");
                } else {
                    sb.append(item).append("-,");
                }
            }
        }

        return sb.toString();
    }
    /**
     * 组装投注的参数
     */
    public static List<Map<String,Object>> buildBetParams(ArrayList<BetInfoModel> betInfos, String issue){
        List<Map<String,Object>> list = new ArrayList<>();
        for (BetInfoModel betInfo : betInfos) {
            Map<String, Object> betMap = new HashMap<>();
            // Locale.US with grouping off keeps a '.' decimal separator and no thousands
            // separators, so Float.valueOf can parse the result; 0.1234 becomes "0.12", then
            // 0.12f.
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(false);
            betMap.put("playId", betInfo.getPlayId());
            betMap.put("issue", issue);
            float rebate = Float.valueOf(nf.format(betInfo.getRebate()));
            betMap.put("rebate", rebate); // 返点
            betMap.put("unitFee", betInfo.getUnitPrize()); // 奖金
            List<String> data = betInfo.getData();//用户最终选择的号码
            // A single empty data entry makes the whole call return null, discarding maps built
            // for earlier bets.
            if(data.size() ==1 && data.get(0).equals("")){
                return null;
            }
            String str = formatBetNumbers(data);
            if (betInfo.getType().contains("龙虎")) {
                str = joinBetNumbers(data);
            }
            // A string without commas comes from one row, so its '|' separators become commas:
            // "1|2|3" becomes "1,2,3".
            if(!str.contains(",")) {
                str = str.replaceAll("\\|",",");
            }
           betMap.put("numbers", str);
            list.add(betMap);
        }
        LogFacade.logInfo("BetListActivity-------->parameter-->" + list.toString());
        return list;
    }
    // 每排随机选出最少个数的号码，生成一注
    private static BetInfoModel makeMinimalBet(BetInfoModel sourceBetInfo, PlayWayModel pwModel) {
        // Gives each layout minSel random numbers. When all minimums are 0 and the sub play's
        // minSel is positive, one randomly chosen layout gets the sub play's count. Every map has
        // all positions preset to false, matching the index-walking loops in BetSelectionHelper.
        // betCount is later replaced by PlayWayCounter's count.
        BetInfoModel betInfo = sourceBetInfo.copy();
        betInfo.setBetCount(1);
        betInfo.setUnitPrize(200L);
        betInfo.setBetMoney(2.0);

        List<Map<Integer, Boolean>> selectedOfPlayWay = new ArrayList<>();
        List<String> selectedDatas = new ArrayList<>();
        List<PlayWayLayoutModel> layouts = pwModel.layout;

        int total = 0;
        for (int i = 0; i < layouts.size(); ++i) {
            PlayWayLayoutModel layoutEntity = layouts.get(i);

            total += layoutEntity.minSel;

            String[] layoutNumbers = layoutEntity.numbers.split("\\|");
            List<Integer> indexOfSel = RandomUtils.randomDistinct(0, layoutNumbers.length-1, layoutEntity.minSel);

            // 定位显示
            Map<Integer, Boolean> mapSelect = new TreeMap<>();
            for (int j=0; j<layoutNumbers.length; j++) {
                mapSelect.put(j, false);
            }
            String data = "";
            for (int m = 0; m < indexOfSel.size(); ++m) {
                data = data.concat(" " + layoutNumbers[indexOfSel.get(m)]);
                mapSelect.put(indexOfSel.get(m), true);
            }

            selectedOfPlayWay.add(mapSelect);
            selectedDatas.add(data);

        } // 一共有几排球，行循环结束

        // 没有选择任何球，并且玩法选择球时总数大于0才需要进行处理
        if (total == 0 && pwModel.subPlayWayModel.minSel > 0) {
            // 默认随机选择某一个球，再随机为球选择号码
            int indexOfBall = RandomUtils.randomDistinct(0, pwModel.layout.size()-1, 1).get(0);
            String[] layoutNumbers = layouts.get(indexOfBall).numbers.split("\\|");
            List<Integer> indexOfSel = RandomUtils.randomDistinct(0, layoutNumbers.length-1, pwModel.subPlayWayModel.minSel);

            // 定位显示
            Map<Integer, Boolean> mapSelect = new TreeMap<>();
            for (int j=0; j<layoutNumbers.length; j++) {
                mapSelect.put(j, false);
            }
            String data = "";
            for (int m = 0; m < indexOfSel.size(); ++m) {
                data = data.concat(" " + layoutNumbers[indexOfSel.get(m)]);
                mapSelect.put(indexOfSel.get(m), true);
            }
            // Overwrites that layout's entries from the loop, so both lists keep one entry per
            // layout.
            selectedDatas.set(indexOfBall, data);
            selectedOfPlayWay.set(indexOfBall, mapSelect);
        }

        int betCount = PlayWayCounter.count(pwModel, selectedOfPlayWay);

        betInfo.setData(selectedDatas);
        betInfo.setBetCount(betCount);

        return betInfo;
    }

    /**
     * Branches in order, the first match winning. Sub-play minSel 1 fills one layout with one
     * number and counts one bet without building maps; direct-style names give each layout its
     * minSel picks. Duplex names give layout 0 one pick and the others minSel-1, or 2 when that is
     * not positive; minSel 3 gives 2. dragonTiger builds pairs, and the rest use makeMinimalBet.
     * Money is betCount × 2, so 3 bets give 6.0.
     */
    public static BetInfoModel makeBet(BetInfoModel sourceBetInfo, PlayWayModel pwModel) {
        int betCount = 0;
        BetInfoModel betInfo = sourceBetInfo.copy();
        betInfo.setUnitPrize(200L);

        List<Map<Integer, Boolean>> selectedOfPlayWay = new ArrayList<>();
        List<String> selectedDatas = new ArrayList<>();
        List<PlayWayLayoutModel> layouts = pwModel.layout;

        if (pwModel.subPlayWayModel.minSel == 1) {
            fillFirstLayout(selectedDatas, layouts);
            betCount = 1;
        } else if (pwModel.lotteryMethodName.contains("StarDirectly")
                || pwModel.lotteryMethodName.contains("3directly")
                || pwModel.lotteryMethodName.contains("2directly")
                || pwModel.lotteryMethodName.contains("same2single")
                || pwModel.lotteryMethodName.contains("2duplex")
                || pwModel.lotteryMethodName.contains("duplex2in2")
                ) {
            // indexOfSel is shared by all layouts, so indexes drawn for earlier layouts are
            // excluded from later ones.
            List<Integer> indexOfSel = new ArrayList<>();
            for (int i = 0; i < layouts.size(); ++i) {
                selectedOfPlayWay.add(
                        buildLayoutSelection(selectedDatas, layouts, indexOfSel,
                                i, layouts.get(i).minSel));
            }
            betCount = PlayWayCounter.count(pwModel, selectedOfPlayWay);
        } else if (pwModel.lotteryMethodName.contains("3duplex")
                || pwModel.lotteryMethodName.contains("duplex3in3")
                || pwModel.lotteryMethodName.contains("duplex4in4")
                || pwModel.lotteryMethodName.contains("duplex5in5")
                || pwModel.lotteryMethodName.contains("duplex6in5")
                || pwModel.lotteryMethodName.contains("duplex7in5")
                || pwModel.lotteryMethodName.contains("duplex8in5")
                ) {
            List<Integer> indexOfSel = new ArrayList<>();
            for (int i = 0; i < layouts.size(); ++i) {
                if (i== 0) {
                    selectedOfPlayWay.add(buildLayoutSelection(selectedDatas, layouts, indexOfSel,
                            i, 1));
                } else {
                    int total = pwModel.subPlayWayModel.minSel - 1 > 0 ? pwModel.subPlayWayModel.minSel - 1 : 2;
                    selectedOfPlayWay.add(buildLayoutSelection(selectedDatas, layouts, indexOfSel,
                            i, total));
                }

            }
            betCount = PlayWayCounter.count(pwModel, selectedOfPlayWay);
        } else if (pwModel.lotteryMethodName.equals("dragonTiger")) {
            PlayWayLayoutModel layoutEntity = layouts.get(0);
            // Entries here are comma-separated, each holding two sides split by '|'; the random 0
            // or 1 draw decides which side is written before "vs".
            String[] layoutNumbers = layoutEntity.numbers.split(",");
            List<Integer> indexOfSel = RandomUtils.randomDistinct(0, layoutNumbers.length-1, layoutEntity.minSel);
            for (int m = 0; m < indexOfSel.size(); ++m) {
                // 随机决定两边的先后顺序
                List<Integer> indexOfDragonTigers = RandomUtils.randomDistinct(0, 1, 1);
                String[] boards = layoutNumbers[indexOfSel.get(m)].split("\\|");
                String newValue;
                if (indexOfDragonTigers.get(0) == 0) {
                    newValue = boards[0] + "vs" + boards[1];
                } else {
                    newValue = boards[1] + "vs" + boards[0];
                }
                selectedDatas.add(newValue);
            }
            // One bet however many pairs were drawn.
            betCount = 1;
        } else {
            // Only data and count are taken; money is recomputed below.
            BetInfoModel defaultBet = makeMinimalBet(sourceBetInfo, pwModel);
            selectedDatas = defaultBet.getData();
            betCount = defaultBet.getBetCount();
        }

        betInfo.setBetCount(betCount);
        betInfo.setBetMoney(betCount * 2.0f);
        betInfo.setData(selectedDatas);

        return betInfo;
    }

    // 随机一排只选择一个号码，其余空着
    private static void fillFirstLayout(List<String> selectedDatas, List<PlayWayLayoutModel> layouts) {

        // Non-drawn layouts get "", which formatBetNumbers renders as "-".
        List<Integer> indexOfLayout = RandomUtils.randomDistinct(0, layouts.size()-1, 1);
        String[] layoutNumbers = layouts.get(indexOfLayout.get(0)).numbers.split("\\|");
        for (int i = 0; i < layouts.size(); ++i) {
            if (i == indexOfLayout.get(0)) {
                String data = " ";
                List<Integer> indexOfBall = RandomUtils.randomDistinct(0, layoutNumbers.length-1, 1);
                data = data.concat(layoutNumbers[indexOfBall.get(0)]);
                selectedDatas.add(data);
            } else {
                selectedDatas.add("");
            }
        }
    }

    /**
     * Appends the layout's data to selectedDatas, so callers must go in layout order to keep data
     * aligned. Returns a map with every position preset to false and the picked ones true.
     */
    private static Map<Integer, Boolean> buildLayoutSelection(List<String> selectedDatas,
                                                List<PlayWayLayoutModel> layouts,
                                                List<Integer> indexOfSel,
                                                int i,
                                                int total) {
        // 定位显示
        Map<Integer, Boolean> mapSelect = new TreeMap<>();
        PlayWayLayoutModel layoutEntity = layouts.get(i);

        String[] layoutNumbers = layoutEntity.numbers.split("\\|");
        for (int j=0; j<layoutNumbers.length; j++) {
            mapSelect.put(j, false);
        }

        // 已选过的下标会累计到 indexOfSel 中
        List<Integer> picked = RandomUtils.randomExcluding(layoutNumbers.length, total, indexOfSel);
        indexOfSel.addAll(picked);

        String data = "";
        for (int m = 0; m < picked.size(); ++m) {
            data = data.concat(" " + layoutNumbers[picked.get(m)]);
            mapSelect.put(picked.get(m), true);
        }
        selectedDatas.add(data);

        return mapSelect;
    }


    /**
     * A missing value also returns 0, the same as a match at index 0.
     */
    public static int indexOf(String data, String[] list) {
        for (int i=0; i<list.length; ++i) {
            if (data.equals(list[i])) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Starts at 0, so an empty list or all-negative values return 0.
     */
    public static float maxFloat(List<Float> maxPrizes) {
        float maxPrize = 0;
        for (float v : maxPrizes) {
            maxPrize = (v > maxPrize ? v : maxPrize);
        }
        return maxPrize;
    }
}
