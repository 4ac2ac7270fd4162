package com.ixnetro.match.model;

/**
 * A match with its score. status: "notstarted", "playing" or "finished".
 */
public class MatchResultModel {
    private String key;
    private String league;
    private String homeTeam;
    private String awayTeam;
    /** Kick-off, ms since the epoch. */
    private long matchTime;
    private String score;
    private String halfScore;
    private String status;

    public String getKey() {
        return key;
    }

    public String getLeague() {
        return league;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public String getScore() {
        return score;
    }

    public String getHalfScore() {
        return halfScore;
    }

    public String getStatus() {
        return status;
    }
}
