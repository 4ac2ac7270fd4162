package com.ixnetro.lot.util;

import timber.log.Timber;

/**
 * Each level passes the message unchanged to its own method of Timber.
 */
public class LogFacade {

    public static void logInfo(String message) {
        Timber.i(message);
    }

    public static void logWarn(String message) {
        Timber.w(message);
    }

    public static void logError(String message) {
        Timber.e(message);
    }

    public static void logDebug(String message) {
        Timber.d(message);
    }
}
