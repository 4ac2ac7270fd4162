package com.ixnetro.match.core;

import java.util.List;

/**
 * One match of a bet slip as the bet count sees it: banker or not, and how many options are
 * picked in each play type.
 */
public interface BetSelection {
    boolean isDan();

    List<Integer> getBetCount();
}
