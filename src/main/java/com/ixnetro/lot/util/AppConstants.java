package com.ixnetro.lot.util;

public interface AppConstants {
    class Limits {
        /**
         * Not final, so any assignment changes the limit for every reader.
         */
        public static int MAX_AMOUNT = 10000;

        /**
         * Customer-service heartbeat period in ms. HeartBeatService reschedules when it changes.
         */
        public static int HEARTBEAT_INTERVAL = 30000;
    }
}
