package com.ixnetro.lot.model;

/**
 * The answer of lottery_play_way.do has the shape of a group's default play way.
 */
public class PlayWayMoreModel extends DefaultPlayWayModel {
}
