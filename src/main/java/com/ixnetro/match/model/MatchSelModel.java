package com.ixnetro.match.model;

import java.util.Map;

/**
 * A match on sale: teams, whether it may be bet alone, the handicap, and the odds of each outcome
 * by bet key.
 */
public class MatchSelModel {
    public String key;
    public String issue;
    public String league;
    public String homeTeam;
    public String awayTeam;
    public String matchTime;
    public boolean single;
    public boolean singleR;
    public String handicap;
    public Map<String, Double> odds;
}
