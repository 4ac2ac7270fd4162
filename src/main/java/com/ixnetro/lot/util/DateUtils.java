package com.ixnetro.lot.util;

import com.ixnetro.base.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time points for report ranges and deposit forms, on the server's clock.
 */
public class DateUtils {

    /**
     * Midnight at the start of today, in milliseconds.
     */
    public static long getBeginTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.nowMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Now, in milliseconds: a range "today" runs up to the moment it is asked for.
     */
    public static long getEndTime() {
        return TimeUtils.nowMillis();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(TimeUtils.nowMillis()));
    }
}
