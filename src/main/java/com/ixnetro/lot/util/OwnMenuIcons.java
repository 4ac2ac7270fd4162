/*
 * Maps menu keys from the personal area to drawable resources by exact string match.
 */
package com.ixnetro.lot.util;

import com.ixnetro.lot.R;

public class OwnMenuIcons {
    
    /**
     * Any unrecognised key falls back to the bet-record icon, the same as own_bet_rec; a null key
     * throws NullPointerException from the string switch.
     */
    public static int getIconRes(String key) {
        switch (key) {
            case "own_recharge_rec": return R.drawable.own_recharge_rec;
            case "own_withdraw_rec": return R.drawable.own_withdraw_rec;
            case "own_bet_rec": return R.drawable.own_bet_rec;
            case "own_account_details": return R.drawable.own_account_details;
            case "own_security": return R.drawable.own_security;
            case "own_person_info": return R.drawable.own_person_info;
            case "own_os": return R.drawable.own_os;
            case "own_play_rule": return R.drawable.own_play_rule;
            case "own_about_us": return R.drawable.own_about_us;
            default: return R.drawable.own_bet_rec;
        }
    }
}
