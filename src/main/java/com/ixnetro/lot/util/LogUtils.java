package com.ixnetro.lot.util;

/**
 * Each level passes the message unchanged to its own method of u782.u58f.u58f_2.
 */
public class LogUtils {

    public static void logInfo(String message) {
        u782.u58f.u58f_2.֏(message);
    }

    public static void logWarn(String message) {
        u782.u58f.u58f_2.ؠ(message);
    }

    public static void logError(String message) {
        u782.u58f.u58f_2.ހ(message);
    }

    public static void logDebug(String message) {
        u782.u58f.u58f_2.ށ(message);
    }
}
