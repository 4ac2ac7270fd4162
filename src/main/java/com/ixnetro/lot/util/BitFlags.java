/*
 * Static tests of single bits in an int flag word, plus a scan that lists every set power of two
 * below a limit.
 */
package com.ixnetro.lot.util;

import java.util.ArrayList;
import java.util.List;

public class BitFlags {
    public static boolean hasBit4(int flag) {
        return (flag & 1 << 2) == (1 << 2);
    }

    public static boolean hasBit8(int flag) {
        return (flag & 1 << 3) == (1 << 3);
    }

    public static boolean hasBit16(int flag) {
        return (flag & 1 << 4) == (1 << 4);
    }

    public static boolean hasBit64(int flag) {
        return (flag & 1 << 6) == (1 << 6);
    }

    public static boolean hasBit32(int flag) {
        return (flag & 1 << 5) == (1 << 5);
    }



    /**
     * Returns the bit values, not their positions, for i from 0 to max-1; for example flag 13 with
     * max 4 gives [1, 4, 8].
     */
    public static List<Integer> getSetBits(int flag, int max) {
        List<Integer> res = new ArrayList<>();
        int bit;
        for (int i = 0; i < max; i += 1) {
            bit = 1 << i;
            if ((flag & bit) == bit) {
                res.add(bit);
            }
        }
        return res;
    }

}
