package com.ixnetro.match.model;

import java.util.List;

/**
 * The live scores of one match day.
 */
public class MatchInstantScoreList {
    public String date;
    public List<MatchResultModel> data;
}
