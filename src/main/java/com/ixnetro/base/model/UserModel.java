package com.ixnetro.base.model;

import java.util.List;

/**
 * The logged-in user as the platform returns it; persisted as JSON under key_user_info.
 */
public class UserModel {

    public int userId;
    public String account;
    public String username;
    public double balance;
    public double amount;
    public String avatar;
    public String headImg;
    public int levelId;
    public int role;
    /**
     * Progress to the next level, as a fraction.
     */
    public double progress;
    public String phone;
    public String QQ;
    public String email;
    public String wechat;
    public List<ShareCode> shareCodes;

    /**
     * Rebate share of one lottery class.
     */
    public static class ShareCode {
        public String lotteryClassName;
        public float share;
    }
}
