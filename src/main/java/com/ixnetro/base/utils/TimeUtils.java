package com.ixnetro.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The server's clock and the times shown beside chat messages.
 */
public class TimeUtils {

    /**
     * Server time minus device time, set when the chat socket reports the server's timestamp.
     */
    public static long timeOffset;

    public static long nowMillis() {
        return System.currentTimeMillis() + timeOffset;
    }

    /**
     * Today's messages show the time only, this year's the date without the year, older ones the
     * full date.
     */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis());
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
