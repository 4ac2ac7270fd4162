/*
 * Maps a user level number to its badge drawable resource id; levels 0 through 10 each have their
 * own icon.
 */
package com.ixnetro.lot.util;

import com.ixnetro.lot.R;

public class UserLevelIcons {

    public static int getLevelIcon(int level) {
        final int ret;
        switch (level) {
            // default shares case 1's branch, so any level outside 0–10, such as -1 or 11, gets
            // the level 1 icon.
            default:
            case 1:
                ret = R.drawable.user_level_1;
                break;
            case 0:
                ret = R.drawable.user_level_0;
                break;
            case 2:
                ret = R.drawable.user_level_2;
                break;
            case 3:
                ret = R.drawable.user_level_3;
                break;
            case 4:
                ret = R.drawable.user_level_4;
                break;
            case 5:
                ret = R.drawable.user_level_5;
                break;
            case 6:
                ret = R.drawable.user_level_6;
                break;
            case 7:
                ret = R.drawable.user_level_7;
                break;
            case 8:
                ret = R.drawable.user_level_8;
                break;
            case 9:
                ret = R.drawable.user_level_9;
                break;
            case 10:
                ret = R.drawable.user_level_10;
                break;
        }
        return ret;
    }


}
