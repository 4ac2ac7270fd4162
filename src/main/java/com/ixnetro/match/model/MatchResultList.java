package com.ixnetro.match.model;

import java.util.List;

/**
 * The results of one match day.
 */
public class MatchResultList {
    public String date;
    public List<MatchResultModel> data;
}
