/* Stand-in for the outside treasury library: date formatting, parsing and day/month arithmetic. */
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static String formatString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses the text by the pattern; null text gives null. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new RuntimeException("Cannot parse date '" + text + "' with pattern " + pattern, e);
        }
    }

    /** Today at 00:00. */
    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }

    /** The same day at 00:00. */
    public static Date truncateDate(Date date) {
        return getDataFormat(date, true);
    }

    /** The day's start (00:00:00.000) when start is true, else its end (23:59:59.999). */
    public static Date getDataFormat(Date date, boolean start) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (start) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
        }
        return c.getTime();
    }

    /** The date the given number of days back (time of day kept). */
    public static Date getLastDay(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    /** 00:00 of the first day of the month monthOffset months away. */
    public static Date getFirstDateOfAnyMonth(Date date, int monthOffset) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(truncateDate(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return c.getTime();
    }

    /** 00:00 of the last day of the month monthOffset months away. */
    public static Date getLastDateOfAnyMonth(Date date, int monthOffset) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(getFirstDateOfAnyMonth(date, monthOffset));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }
}
