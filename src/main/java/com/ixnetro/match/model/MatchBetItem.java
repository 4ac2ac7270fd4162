package com.ixnetro.match.model;

import com.ixnetro.match.core.BetSelection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One match on the bet slip: its outcomes with their odds, the picked ones, and the banker flag.
 * single / singleR: the match may be bet alone in 胜平负 / 让球胜平负.
 */
public class MatchBetItem implements BetSelection, Comparable<MatchBetItem>, Serializable {
    public String key;
    public String homeTeam;
    public String awayTeam;
    public boolean single;
    public boolean singleR;
    private boolean dan;
    private List<OddsItem> odds = new ArrayList<>();
    private List<OddsItem> selectedOdds = new ArrayList<>();

    public MatchBetItem(String key, String homeTeam, String awayTeam, List<OddsItem> odds) {
        this.key = key;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.odds = odds;
    }

    @Override
    public boolean isDan() {
        return dan;
    }

    public void setDan(boolean dan) {
        this.dan = dan;
    }

    /**
     * Every outcome offered for this match.
     */
    public List<OddsItem> getOdds() {
        return odds;
    }

    public List<OddsItem> getSelectedOdds() {
        return selectedOdds;
    }

    public void clearSelections() {
        for (OddsItem item : selectedOdds) {
            item.isSelect = false;
        }
        selectedOdds.clear();
    }

    /**
     * Takes over the picks of another copy of this match (an odds dialog's result), matching the
     * outcomes by bet key.
     */
    public void copySelections(MatchBetItem from) {
        selectedOdds.clear();
        for (OddsItem item : odds) {
            item.isSelect = false;
            for (OddsItem picked : from.getSelectedOdds()) {
                if (picked.mOption.getBetKey().equals(item.mOption.getBetKey())) {
                    item.isSelect = true;
                    selectedOdds.add(item);
                    break;
                }
            }
        }
    }

    /**
     * A copy with its own outcome objects, for a dialog to edit.
     */
    public MatchBetItem copy() {
        List<OddsItem> copies = new ArrayList<>();
        MatchBetItem copy = new MatchBetItem(key, homeTeam, awayTeam, copies);
        for (OddsItem item : odds) {
            OddsItem c = new OddsItem(item.mOption, item.getOdds());
            c.isSelect = item.isSelect;
            copies.add(c);
            if (c.isSelect) {
                copy.selectedOdds.add(c);
            }
        }
        copy.single = single;
        copy.singleR = singleR;
        copy.dan = dan;
        return copy;
    }

    /**
     * Number of picked outcomes in each play type that has any.
     */
    @Override
    public List<Integer> getBetCount() {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (OddsItem item : selectedOdds) {
            Integer count = counts.get(item.mOption.getBetType());
            counts.put(item.mOption.getBetType(), count == null ? 1 : count + 1);
        }
        return new ArrayList<>(counts.values());
    }

    /**
     * Highest picked odds in each play type, and the lowest picked odds overall.
     */
    public Prize getPrize() {
        Map<Integer, Double> max = new LinkedHashMap<>();
        Prize prize = new Prize();
        for (OddsItem item : selectedOdds) {
            Double m = max.get(item.mOption.getBetType());
            if (m == null || item.getOdds() > m) {
                max.put(item.mOption.getBetType(), item.getOdds());
            }
            if (prize.minOdds == 0 || item.getOdds() < prize.minOdds) {
                prize.minOdds = item.getOdds();
            }
        }
        prize.maxOdds = new ArrayList<>(max.values());
        return prize;
    }

    @Override
    public int compareTo(MatchBetItem o) {
        return key.compareTo(o.key);
    }

    public static class Prize {
        public List<Double> maxOdds;
        public double minOdds;
    }
}
