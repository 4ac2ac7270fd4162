package com.ixnetro.lot.util;

public interface AppConstants {
    class Limits {
        /**
         * Not final, so any assignment changes the limit for every reader.
         */
        public static int MAX_AMOUNT = 10000;
    }
}
