/*
 * Formats dates and times for display and shifts dates by minutes.
 */
package com.lanvovan.rideshare.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * "Tue, Dec 15, 2026"
     */
    public static String formattedDateDisplayString(Date date) {
        // A new formatter per call, in the device's default locale and time zone.
        return new SimpleDateFormat("EEE, MMM dd, yyyy").format(date);
    }

    /**
     * "2:05 PM"
     */
    public static String formattedTimeDisplayString(Date date) {
        return new SimpleDateFormat("h:mm a").format(date);
    }

    /**
     * The date moved by the given minutes, which may be negative.
     */
    public static Date getDatePlus(Date date, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries into larger fields: 23:50 plus 20 gives 00:10 the next day.
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }
}
