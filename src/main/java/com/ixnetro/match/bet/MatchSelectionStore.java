package com.ixnetro.match.bet;

import com.ixnetro.match.model.MatchBetItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bet slip shared by the football screens: picked matches by key, in the order they were
 * picked.
 */
public enum MatchSelectionStore {
    INSTANCE;

    private final Map<String, MatchBetItem> matches = new LinkedHashMap<>();

    public Map<String, MatchBetItem> getMatches() {
        return matches;
    }

    public void putMatch(String key, MatchBetItem item) {
        matches.put(key, item);
    }

    public void removeMatch(String key) {
        matches.remove(key);
    }
}
