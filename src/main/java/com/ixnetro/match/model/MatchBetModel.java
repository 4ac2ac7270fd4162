package com.ixnetro.match.model;

import java.util.List;

/**
 * The matches on sale in one issue.
 */
public class MatchBetModel {
    public String issue;
    public List<MatchSelModel> matches;
}
