/*
 * Carries the MatchBetItem whose picks changed, fixed in the constructor, to whoever receives the
 * event.
 */
package com.ixnetro.match.event;

import com.ixnetro.match.model.MatchBetItem;

/**
 * The picks of a match changed.
 */
public class OddsChangedEvent {
    private final MatchBetItem item;

    public OddsChangedEvent(MatchBetItem item) {
        this.item = item;
    }

    public MatchBetItem getItem() {
        return item;
    }
}
