/*
 * Date helpers on java.util.Date built on Calendar and SimpleDateFormat, working in the JVM's
 * default time zone: truncating to the start of a day, adding days or hours, formatting, and
 * strict parsing. handleDate picks a pattern from the text's shape and passes it to the strict
 * stringToDate, and isNullOrStartOfDay relies on trunc.
 */
package kd.imc.bdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic.
 */
public class DateUtils {

    /** The start (00:00:00.000) of the date's day. */
    public static Date trunc(Date date) {
        // Calendar.getInstance uses the default time zone, so the day starts at that zone's
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends, and a negative count goes back; addHour below
        // works the same way with hours.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addHour(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /** The date as yyyy-MM-dd; null for none. */
    public static String format(Date date) {
        return date == null ? null : format(date, "yyyy-MM-dd");
    }

    /** The date in the pattern; null for none. */
    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat is made per call because one instance must not be shared between
        // threads.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The whole text read as yyyy-MM-dd; other text throws IllegalArgumentException. */
    public static Date stringToDate(String text) {
        return stringToDate(text, "yyyy-MM-dd");
    }

    /** Whether there is no date, or it is the very start of its day (a date without its time). */
    public static boolean isNullOrStartOfDay(Date date) {
        // Compares milliseconds with trunc of the same date, so even one millisecond after
        // midnight gives false.
        return date == null || date.getTime() == trunc(date).getTime();
    }

    /** The whole text read with the pattern; text that does not fit it throws IllegalArgumentException. */
    public static Date stringToDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead of
        // rolling them into the next month or year.
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            // parse reads only a leading part of the text, so formatting the result back and
            // comparing rejects trailing text and fields written without their padding zero, e.g.
            // "5" where the pattern gives "05".
            if (!format.format(date).equals(text)) {
                throw new ParseException(text, 0);
            }
            return date;
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date of form " + pattern + ": " + text, e);
        }
    }

    /** A date given as yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm, yyyy-MM-dd, yyyyMMddHHmmss or yyyyMMdd. */
    public static Date handleDate(String text) {
        // Trimmed first so surrounding spaces neither change the length test nor fail the exact
        // match in stringToDate.
        String value = text.trim();
        String pattern;
        // No dash means the compact form: more than 8 characters is read with time to the second,
        // 8 or fewer as a date alone.
        if (value.indexOf('-') < 0) {
            pattern = value.length() > 8 ? "yyyyMMddHHmmss" : "yyyyMMdd";
        } else {
            // With dashes the length decides: 19 characters takes the seconds pattern, 16 takes
            // the minutes pattern, 10 the date alone; any other length still goes to stringToDate,
            // which rejects it unless it matches exactly.
            pattern = value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : value.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        }
        return stringToDate(value, pattern);
    }
}
