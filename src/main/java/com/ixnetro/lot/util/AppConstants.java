package com.ixnetro.lot.util;

public interface AppConstants {
    class Limits {
        /**
         * Not final, so any assignment changes the limit for every reader.
         */
        public static int MAX_AMOUNT = 10000;
        /**
         * Period of HeartBeatService in milliseconds; not final either, and the service picks up a
         * change at its next beat.
         */
        public static int HEARTBEAT_INTERVAL = 30000;
    }
}
