package com.ixnetro.match.model;

import java.util.Map;

/**
 * A match on sale, with the odds of its 胜平负 outcomes by bet key ("3" win, "1" draw, "0" loss).
 */
public class MatchSelModel {
    public String key;
    public String issue;
    public String league;
    public String homeTeam;
    public String guestTeam;
    public String matchTime;
    public String status;
    public Map<String, Double> odds;
}
