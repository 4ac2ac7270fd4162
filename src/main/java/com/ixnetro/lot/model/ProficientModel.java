/*
 * A player's nickname, head image and win fee.
 */
package com.ixnetro.lot.model;

public class ProficientModel {
    public String nickname;
    public String headImg;
    public double winFee;
}
