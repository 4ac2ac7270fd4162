package com.ixnetro.match.model;

/**
 * A match with its score. status: "notstarted", "playing" or "finished"; time is the minute
 * being played ("37'"); matchTime the kick-off, "yyyy-MM-dd HH:mm:ss".
 */
public class MatchResultModel {
    private String key;
    private String league;
    private String homeTeam;
    private String guestTeam;
    private String matchTime;
    private String score;
    private String time;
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

    public String getGuestTeam() {
        return guestTeam;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public String getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
