package com.ixnetro.match.model;

/**
 * A match of the asked issues, as front/football/list.do lists them.
 */
public class MatchBetModel extends MatchSelModel {
}
